package com.dalrito.sdk.storage;

import com.dalrito.sdk.util.Log;

/**
 * Logs the storage and scheduling messages of the SDK.
 */
public class Logger {
    private static final String TAG = "dalrito";

    public static void log(int source, int message, Object... args) {
        android.util.Log.d(TAG, Log.format(source, message, args));
    }

    public static void logCode(int source, int message) {
        log(source, message);
    }
}
