/*
 * Both methods write under one tag: logException as a warning, logError as an error with a fixed
 * message.
 */
package app.util;

import android.util.Log;

/**
 * Logs failures that the screens catch and carry on from.
 */
public class LogUtils {
    private static final String TAG = "App";

    public static void logException(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void logError(Throwable throwable) {
        Log.e(TAG, "error", throwable);
    }
}
