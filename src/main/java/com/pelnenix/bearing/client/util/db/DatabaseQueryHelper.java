package com.pelnenix.bearing.client.util.db;

public class DatabaseQueryHelper {

    /** True for 1, t, y, true or yes in any case. */
    public static boolean convertStringToBoolean(String value) {
        if (value == null) {
            return false;
        }
        String text = value.trim();
        return text.equals("1") || text.equalsIgnoreCase("t") || text.equalsIgnoreCase("y")
                || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes");
    }
}
