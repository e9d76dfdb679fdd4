/*
 * Loads the selected event from the events table, its oid coming from shared preferences or,
 * failing that, from the first stored event. fromCursor turns a row into an Event, parsing its
 * start and end strings in the event's own zone and reading its feature flags. The calendar and
 * formatter getters then hand out new objects set to that same zone, so dates and day strings
 * agree with how they were stored.
 */
package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper;
import com.pelnenix.bearing.client.util.db.StorageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An event, a row of the events table. Dates are stored as yyyy-MM-dd HH:mm:ss in the event's zone.
 */
public class Event {

    private static final String TABLE = "events";

    private String oid;
    private String timeZone;
    private Date startDate;
    private Date endDate;
    private boolean sessionSchedulingEnabled;
    private boolean sessionCapacityIntegrationEnabled;
    private boolean timeZoneDisplayEnabled;

    /** The selected event, null when there is none. */
    public static Event getSelectedEvent() {
        // Each call queries the database and returns a new object, so changes saved to the row
        // show on the next call.
        String oid = getSelectedEventOid();
        if (oid == null) {
            return null;
        }
        Cursor cursor = StorageManager.getInstance().getWritableDatabase()
                .query(TABLE, null, "oid = ?", new String[]{oid}, null, null, null);
        try {
            // An oid with no matching row returns null, the same as having no selection.
            return cursor.moveToFirst() ? fromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** The oid stored as selected, else the first stored event's, else null. */
    public static String getSelectedEventOid() {
        String oid = ApplicationDelegate.getContext().getSharedPreferences("bearing", Context.MODE_PRIVATE)
                .getString("selected_event_oid", null);
        // An empty stored value counts as unset.
        if (!TextUtils.isEmpty(oid)) {
            return oid;
        }
        Cursor cursor = StorageManager.getInstance().getWritableDatabase()
                .query(TABLE, new String[]{"oid"}, null, null, null, null, null);
        try {
            // No sort order is given, so the fallback is whichever row SQLite returns first.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static Event fromCursor(Cursor cursor) {
        Event event = new Event();
        event.oid = string(cursor, "oid");
        String zone = string(cursor, "time_zone");
        // A missing or empty zone falls back to the device zone; an id TimeZone doesn't recognise
        // is treated as GMT when parsing, while getTimeZone still returns the stored id.
        event.timeZone = TextUtils.isEmpty(zone) ? TimeZone.getDefault().getID() : zone;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(event.timeZone));
        event.startDate = parse(format, string(cursor, "start_date"));
        event.endDate = parse(format, string(cursor, "end_date"));
        // Flags are stored as strings and turned into booleans by DatabaseQueryHelper.
        event.sessionSchedulingEnabled = DatabaseQueryHelper.convertStringToBoolean(string(cursor, "session_scheduling_enabled"));
        event.sessionCapacityIntegrationEnabled =
                DatabaseQueryHelper.convertStringToBoolean(string(cursor, "session_capacity_integration_enabled"));
        event.timeZoneDisplayEnabled = DatabaseQueryHelper.convertStringToBoolean(string(cursor, "time_zone_display_enabled"));
        return event;
    }

    private static String string(Cursor cursor, String column) {
        // getColumnIndex returns -1 for an absent column, so a missing column reads as null
        // instead of throwing.
        int index = cursor.getColumnIndex(column);
        return index >= 0 ? cursor.getString(index) : null;
    }

    private static Date parse(SimpleDateFormat format, String text) {
        try {
            // Null or unparseable text gives a null date instead of an exception.
            return text == null ? null : format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getOid() {
        return oid;
    }

    /** The event's zone id. */
    public String getTimeZone() {
        return timeZone;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /** A new calendar at the start, in the event's zone. */
    public Calendar getStartCalendar() {
        return calendar(startDate);
    }

    /** A new calendar at the end, in the event's zone. */
    public Calendar getEndCalendar() {
        return calendar(endDate);
    }

    private Calendar calendar(Date date) {
        // With a null date the calendar stays at the current time, so getStartCalendar and
        // getEndCalendar never return null.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }

    /** yyyy-MM-dd in the event's zone. */
    public SimpleDateFormat getDateFormatter() {
        // A new formatter on each call, so one caller's changes to it never reach another's.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format;
    }

    public boolean isSessionSchedulingEnabled() {
        return sessionSchedulingEnabled;
    }

    public boolean getSessionCapacityIntegrationEnabled() {
        return sessionCapacityIntegrationEnabled;
    }

    public boolean isTimeZoneDisplayEnabled() {
        return timeZoneDisplayEnabled;
    }
}
