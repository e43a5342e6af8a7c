package com.dalrito.sdk.util;

/**
 * Logs messages and exceptions of the SDK's modules.
 */
public class Logger
{
    public static void log(int source, int message, Object... args)
    {
        android.util.Log.i(Log.TAG, Log.format(source, message, args));
    }


    public static void logException(int source, Throwable t, int message, Object... args)
    {
        android.util.Log.w(Log.TAG, Log.format(source, message, args), t);
    }


    public static void logEvent(int source, int message, Object... args)
    {
        android.util.Log.v(Log.TAG, Log.format(source, message, args));
    }
}
