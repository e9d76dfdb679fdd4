/*
 * Writes warning and error lines to the Android log under a tag, putting the method name and a
 * colon before the message. The Class overload uses the class's simple name as the tag. In the
 * two-argument error, String.valueOf turns a null message into the text "null".
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * Logging front end over android.util.Log; each line names the calling method.
 */
public class CCLogger {

    public static void warn(Class<?> source, String method, String message) {
        warn(source.getSimpleName(), method, message);
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tag, method + ": " + message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }

    public static void error(String tag, String method, String message, Throwable throwable) {
        // The throwable goes to Log.e as its own argument, so its stack trace is logged after the
        // line.
        Log.e(tag, method + ": " + message, throwable);
    }
}
