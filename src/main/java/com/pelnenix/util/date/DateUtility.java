package com.pelnenix.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtility {

    /** The parsed time as a Calendar in the format's zone; null for null or unparseable text. */
    public static Calendar parseDate(String text, SimpleDateFormat format) {
        if (text == null) {
            return null;
        }
        try {
            Calendar calendar = Calendar.getInstance(format.getTimeZone());
            calendar.setTime(format.parse(text));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    /** "" for a null calendar. */
    public static String formatDate(Calendar calendar, SimpleDateFormat format) {
        return calendar == null ? "" : format.format(calendar.getTime());
    }

    /** Same year and day of year, each in its own zone; true when both are null. */
    public static boolean isSameDay(Calendar first, Calendar second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
