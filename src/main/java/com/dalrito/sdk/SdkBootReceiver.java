package com.dalrito.sdk;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class SdkBootReceiver extends BroadcastReceiver
{
    private static EventTracker tracker = null;
    private static ActivityTracker activityTracker = null;
    
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action.equals(Intent.ACTION_BOOT_COMPLETED))
        {
            try
            {
                // Starts SdkService with the auto start flag
                start(context, null, false, null, null);
            }
            catch(SecurityException e) {}
        }
        else if(action.equals("com.android.vending.INSTALL_REFERRER"))
            new EventTracker(context).trackReferral(intent.getStringExtra("referrer"));
    }
    
    
    /** @return the tracker of the context given to <code>start</code>, or <code>null</code> before */
    static EventTracker getTracker()
    {
        return tracker;
    }
    
    
    /** Sends a datum of EventTracker to <code>SdkService</code> */
    static void dispatchBundle(Context context, Bundle bundle)
    {
        BundleVersion.stampVersion(context, bundle);
        SdkScheduler.sendCommand(context, null, bundle);
    }
    
    
    static String getPublisherId(Bundle extras)
    {
        if(extras == null)
            return null;
        return extras.getString("PID");
    }
    
    
    static boolean isDeferredRun(Intent intent)
    {
        if(intent == null)
            return false;
        return intent.getBooleanExtra("DR", false);
    }

    
    static boolean isAutoStart(Intent intent)
    {
        if(intent == null)
            return false;
        return intent.getBooleanExtra("AS", false);
    }

    
    static long getEventTime(Bundle extras)
    {
        if(extras == null)
            return 0;
        return extras.getLong("AETS");
    }

    
    static String getEventType(Bundle extras)
    {
        if(extras == null)
            return null;
        return extras.getString("AET");
    }

    
    static int getEventValue(Bundle extras)
    {
        if(extras == null)
            return 0;
        return extras.getInt("AEV");
    }
    

    /**
     * Sends a command to <code>SdkService</code> to start or continue operation.
     * @param context the application or an ancestor component
     * @param key access key for the application, or <code>null</code> to use the stored one
     * @param clientLeakPrevention set <code>true</code> to throw if the INTERNET permission is missing
     * @param mainActivity main application activity, or <code>null</code>
     * @param serviceProvider service provider class, or <code>null</code>
     * @return <code>false</code> if SDK could not be started
     * @throws SecurityException if permissions are lacking and client leaks prevention active
     */
    static boolean start(Context context, String key, boolean clientLeakPrevention, 
                         Class mainActivity, Class serviceProvider)
    {
        if(!canRun(context, clientLeakPrevention))
            return false;

        try
        {    
            // Ignore main activity argument, if we fail to save the key
            if(!SdkPrefs.saveAccessKey(context, key))
                return false;
            
            if(mainActivity != null)
                SdkPrefs.savePrimaryClass(context, mainActivity);
            if(serviceProvider != null)
                SdkPrefs.saveSecondaryClass(context, serviceProvider);

            Context appContext = context.getApplicationContext();
            tracker = new EventTracker(appContext);
            if(activityTracker == null && appContext instanceof Application)
            {
                activityTracker = new ActivityTracker();
                ((Application)appContext).registerActivityLifecycleCallbacks(activityTracker);
            }
            BundleVersion.initVersion(context);

            StatusCode extraAction = null;
            Bundle extras = new Bundle();
            setAutoStartFlag(extras);
            extras.putString("PID", key);

            // Without a registered alarm, request a deferred run as well
            if(!SdkScheduler.isRegistered(context, StatusCode.DEFERRED_START))
            {
                setDeferredFlag(extras);
                extraAction = StatusCode.DEFERRED_START; 
            }
            
            SdkScheduler.sendCommand(context, extraAction, extras);
        }
        catch(Throwable t)
        {
            CrashReporter.report(context, t, key, null);
            return false;
        }
        
        return true;
    }

    
    static void scheduleStop(Context context)
    {
        if(!canRun(context, false))
            return;

        SdkScheduler.scheduleDelayed(context, StatusCode.APP_CLOSED, 30000L);   
    }

    
    static void recordEvent(Context context, String type, int value)
    {
        if(!canRun(context, false))
            return;

        Bundle extras = new Bundle();
        extras.putLong("AETS", System.currentTimeMillis());
        extras.putString("AET", type);
        extras.putInt("AEV", value);
        SdkScheduler.sendCommand(context, StatusCode.APP_EVENT, extras);
    }

    
    private static boolean canRun(Context context, boolean clientLeakPrevention)
    {
        if(!isSdkVersionSupported())
            return false;
        
        if(!hasInternetPermission(context, clientLeakPrevention))
            return false;
        
        return true;
    }

    
    private static boolean isSdkVersionSupported()
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            return false;

        // API levels 11, 12 and 13 are not supported
        if( Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB || 
            Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1 ||
            Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2)
            return false;
        
        return true;
    }

    
    private static void setDeferredFlag(Bundle extras)
    {
        extras.putBoolean("DR", true);
    }

    
    private static void setAutoStartFlag(Bundle extras)
    {
        extras.putBoolean("AS", true);
    }

    
    private static boolean hasInternetPermission(Context context, boolean clientLeakPrevention)
    {
        if(context.getPackageManager().checkPermission(
            Manifest.permission.INTERNET, context.getPackageName()) != 
            PackageManager.PERMISSION_GRANTED)
        {
            if(clientLeakPrevention)
                throw new SecurityException("Missing mandatory INTERNET permission");
            return false;
        }
        return true;
    }
}
