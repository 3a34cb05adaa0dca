/*
 * Static logging helpers over android.util.Log: info and debug calls do nothing, while error and
 * warning calls log with the tag prepended, as in "Tag.msg".
 */
package com.norrator.base;

import android.util.Log;

public class Logger {

    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, tag + "." + msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
        Log.e(tag, tag + "." + msg, throwable);
    }

    public static void logDebug(String tag, String msg) {
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, tag + "." + msg);
    }

    public static void logWarningWithThrowable(String tag, String msg, Throwable throwable) {
        // Unlike the other methods, this one passes the message without the tag prefix.
        Log.w(tag, msg, throwable);
    }
}
