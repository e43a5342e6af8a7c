package com.dalrito.sdk;

import android.content.Context;

/**
 * Static interface of the SDK. Call <code>appStarted()</code> first, and then optionally
 * <code>event()</code> and <code>appClosed()</code>. All method calls also verify the 
 * availability of the <code>android.permission.INTERNET</code> permission and that the 
 * Android release is supported (API level 8 or higher, except 11&mdash;13).
 */
public class SdkAgent
{
    /**
     * Starts the SDK for the application.
     * @param context the application or an ancestor component
     * @param accessKey application access key
     * @return <code>true</code> if the SDK could be started
     */
    public static boolean appStarted(Context context, String accessKey)
    {
        if(context == null)
            throw new NullPointerException("Null context given");
        if(accessKey == null || accessKey.length() == 0)
            throw new IllegalArgumentException("Application key necessary to start the SDK service"); 
        
        return SdkBootReceiver.start(
            context, accessKey, false, null, null
        );
    }
    

    /**
     * Informs the SDK that the application was closed.
     * @param context the application or an ancestor component 
     */
    public static void appClosed(Context context)
    {
        if(context == null)
            throw new NullPointerException("Null context given");
        
        SdkBootReceiver.scheduleStop(context);
    }
    
    
    /**
     * Informs the SDK about an event that occurred in the application.
     * @param context the application or an ancestor component
     * @param type user-specified identification of the event type 
     * @param value value of the event
     */
    public static void event(Context context, String type, int value)
    {
        if(context == null)
            throw new NullPointerException("Null context given");
        if(type == null)
            throw new NullPointerException("Null event type");
        
        SdkBootReceiver.recordEvent(context, type, value);
    }
}
