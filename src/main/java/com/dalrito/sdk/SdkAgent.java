package com.dalrito.sdk;

import android.content.Context;

/**
 * Users of SDK should delegate all of the following events they can register in the Android system:
 * 1. Start of the application
 * 2. Close of the application
 */
public class SdkAgent 
{	
	/**
	 * Informs SDK about start of Android application.
	 * Call this method from onCreate() method of your "main activity".
	 * @param applicationContext - application context
	 */
	public static boolean appStarted(Context applicationContext)
	{
		return appStarted(applicationContext, SdkPrefs.getAppKey(applicationContext));
	}
	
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
     * Informs SDK about close of Android application.
     * @param applicationContext application context
     * @throws NullPointerException if param context is null
     */
    public static void appClosed(Context applicationContext)
    {
    	if (applicationContext == null)
        {
            throw new NullPointerException("Null context given");
        }
        SdkBootReceiver.scheduleStop(applicationContext);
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
	
	/**
	 * Get EventTracker object to be able notify about user activities inside your program
	 */
	public static EventTracker getEventTracker()
	{
		return SdkBootReceiver.getTracker();
	}
}
