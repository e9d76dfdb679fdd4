package com.pelnenix.bearing;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.StorageManager;

/**
 * Stores the rows that tests start from, in the app database and preferences, as the app's own sync would.
 */
public final class TestData {

    /** Inserts one row of column/value pairs: insert("tracks", "oid", "t1", "name", "Main"). */
    public static void insert(String table, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        StorageManager.getInstance().getWritableDatabase().insertOrThrow(table, null, values);
    }

    /** Stores an event (dates as yyyy-MM-dd HH:mm:ss in its zone, flags "1" or "0") and selects it. */
    public static void selectEvent(String oid, String timeZone, String start, String end,
                                   String schedulingEnabled, String capacityEnabled, String timeZoneDisplayEnabled) {
        insert("events", "oid", oid, "name", "Event " + oid, "time_zone", timeZone, "start_date", start,
                "end_date", end, "session_scheduling_enabled", schedulingEnabled,
                "session_capacity_integration_enabled", capacityEnabled,
                "time_zone_display_enabled", timeZoneDisplayEnabled);
        prefs().edit().putString("selected_event_oid", oid).commit();
    }

    public static void logIn(String ident, String email, boolean appAdmin) {
        prefs().edit().putString("user_ident", ident).putString("user_email", email)
                .putBoolean("user_is_app_admin", appAdmin).commit();
    }

    public static SharedPreferences prefs() {
        return ApplicationDelegate.getContext().getSharedPreferences("bearing", Context.MODE_PRIVATE);
    }
}
