/*
 * Static helpers that write error and info messages to the Android log under one shared tag.
 */
package com.renrevan.lovestickerswautils.model;

import android.util.Log;

public class LogUtils {

    private static String TAG = "Logsss";

    public static void logError(String message) {
        Log.e(TAG, message);

    }

    public static void logErrorWithException(String message, Exception e) {
        // Only the exception's message text is appended, so no stack trace is logged.
        Log.e(TAG, message + " " + e.getMessage());

    }

    public static void logThrowable(Throwable throwable) {
        logError(String.valueOf(throwable));
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

}
