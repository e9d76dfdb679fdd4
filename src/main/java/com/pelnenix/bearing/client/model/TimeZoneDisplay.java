package com.pelnenix.bearing.client.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.Calendar;
import java.util.TimeZone;

/** Per event, whether times are shown in the event's zone or the device's. */
public class TimeZoneDisplay {

    public enum DisplayType { EVENT, LOCAL }

    private static final String KEY_PREFIX = "time_zone_display_type_";

    private static SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("bearing", Context.MODE_PRIVATE);
    }

    public static void setTimeZoneDisplayType(String eventOid, DisplayType type) {
        preferences().edit().putString(KEY_PREFIX + eventOid, type.name()).apply();
    }

    /** EVENT when unset. */
    public static DisplayType getTimeZoneDisplayType(String eventOid) {
        String name = preferences().getString(KEY_PREFIX + eventOid, null);
        return name == null ? DisplayType.EVENT : DisplayType.valueOf(name);
    }

    public static boolean hasTimeZoneDisplayTypeBeenSet(String eventOid) {
        return preferences().contains(KEY_PREFIX + eventOid);
    }

    public static boolean isTimeZoneDisplayEnabled(Event event) {
        return event.isTimeZoneDisplayEnabled();
    }

    /** The event's zone for EVENT, the device's for LOCAL. */
    public static TimeZone getPreferredTimeZone(Event event) {
        return getTimeZoneDisplayType(event.getOid()) == DisplayType.LOCAL
                ? TimeZone.getDefault() : TimeZone.getTimeZone(event.getTimeZone());
    }

    /** The same instant as a new calendar in the preferred zone. */
    public static Calendar applyTimeZoneOffset(Calendar calendar, Event event) {
        Calendar result = Calendar.getInstance(getPreferredTimeZone(event));
        result.setTimeInMillis(calendar.getTimeInMillis());
        return result;
    }
}
