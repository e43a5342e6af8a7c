package com.dalrito.sdk.storage;

import com.dalrito.sdk.util.Log;

/**
 * Logs the errors met by the SDK: warnings with <code>log</code>, errors with <code>report</code>.
 */
public class ErrorReporter {
    private static final String TAG = "dalrito";

    public static void log(int source, int message, Object... args) {
        android.util.Log.w(TAG, Log.format(source, message, args));
    }

    public static void log(int source, Throwable t) {
        android.util.Log.w(TAG, Log.format(source, 0, new Object[0]), t);
    }

    public static void log(int source, Throwable t, int message, Object... args) {
        android.util.Log.w(TAG, Log.format(source, message, args), t);
    }

    public static void report(int source, int message, Object... args) {
        android.util.Log.e(TAG, Log.format(source, message, args));
    }

    public static void report(int source, Throwable t) {
        android.util.Log.e(TAG, Log.format(source, 0, new Object[0]), t);
    }

    public static void report(int source, Throwable t, int message, Object... args) {
        android.util.Log.e(TAG, Log.format(source, message, args), t);
    }
}
