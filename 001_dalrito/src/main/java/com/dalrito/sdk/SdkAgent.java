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
		return appStarted(applicationContext, null);
	}
	
	/**
	 * Call this method from onCreate() method of your "main activity".
	 * @param applicationContext - application context
	 * @param appKey is optional, you can leave it as null.
	 */
	public static boolean appStarted(Context applicationContext, String appKey)
	{
		return SdkBootReceiver.initialize(applicationContext, false, null, appKey);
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
        SdkBootReceiver.prepare(applicationContext);
    }
	
	/**
	 * Get EventTracker object to be able notify about user activities inside your program
	 */
	public static EventTracker getEventTracker()
	{
		return SdkBootReceiver.getTracker();
	}
}
