package org.quatetix.mc.remotecontrol.utils;

import android.util.Log;

/**
 * android.util.Log with String.format messages. A message with no arguments is logged as it is,
 * and logging never throws.
 */
public class Logs {

    public static void debug(String tag, String format, Object... args) {
        try {
            Log.d(tag, message(format, args));
        } catch (Throwable ignored) {
        }
    }

    public static void info(String tag, String format, Object... args) {
        try {
            Log.i(tag, message(format, args));
        } catch (Throwable ignored) {
        }
    }

    /**
     * e may be null.
     */
    public static void error(Throwable e, String tag, String format, Object... args) {
        try {
            Log.e(tag, message(format, args), e);
        } catch (Throwable ignored) {
        }
    }

    private static String message(String format, Object... args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return Strs.format(format, args);
        } catch (Throwable e) {
            return format;
        }
    }
}
