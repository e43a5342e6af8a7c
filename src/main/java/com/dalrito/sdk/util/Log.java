package com.dalrito.sdk.util;

/**
 * Writes the SDK's numbered log messages to the Android log.
 */
public class Log
{
    static final String TAG = "dalrito";


    public static void debug(int source, int message, Object... args)
    {
        android.util.Log.d(TAG, format(source, message, args));
    }


    public static void error(int source, int message, Object... args)
    {
        android.util.Log.e(TAG, format(source, message, args));
    }


    /** @return the line <code>[source] [message] args</code> */
    public static String format(int source, int message, Object[] args)
    {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(source).append("] [").append(message).append(']');
        for(Object arg : args)
            sb.append(' ').append(arg);
        return sb.toString();
    }
}
