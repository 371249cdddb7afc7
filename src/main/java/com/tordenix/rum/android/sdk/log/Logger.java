package com.tordenix.rum.android.sdk.log;

import android.util.Log;

/**
 * Writes to the Android log. A message is formatted only when arguments are given, so text such as
 * a URL with '%' in it passes through as it is.
 */
public final class Logger {

    public static void d(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void log(String tag, String message, Object... args) {
        d(tag, message, args);
    }

    public static void debug(String tag, String message, Object... args) {
        d(tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        i(tag, message, args);
    }

    public static void warn(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void error(String tag, String message, Object... args) {
        e(tag, message, args);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
