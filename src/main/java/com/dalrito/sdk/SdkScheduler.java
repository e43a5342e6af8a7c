package com.dalrito.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.SystemClock;

import com.dalrito.sdk.util.Log;

/**
 * Schedules commands for <code>SdkService</code>, directly or through alarms.
 */
public class SdkScheduler
{
    /**
     * Schedules a single command to be run after the given delay.
     * @param context application or an ancestor component
     * @param status code of the command to be run
     * @param delayMs delay since the moment at which the call is made, in milliseconds
     */
    public static void scheduleDelayed(Context context, StatusCode status, long delayMs)
    {
        Log.debug(25, 26, status.getTag(), delayMs/1000L);
        
        saveState(context, status, 0);   
        PendingIntent pendingIntent = createPendingIntent(context, status, null);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(
            AlarmManager.ELAPSED_REALTIME_WAKEUP, 
            SystemClock.elapsedRealtime() + delayMs, 
            pendingIntent
        );
    }
    
    
    /**
     * Sends a command to <code>SdkService</code> using <code>Context.startService()</code>.
     * @param context application or an ancestor component
     * @param status code of the command to be run, or <code>null</code>
     * @param extras extras to be attached to the intent, or <code>null</code>
     */
    public static void sendCommand(Context context, StatusCode status, Bundle extras)
    {
        if(status == null)
            Log.debug(25, 291, "null");
        else
        {
            Log.debug(25, 291, status.getTag());
            saveState(context, status, 0);
        }
        
        Intent intent = new Intent(context, SdkService.class);
        if(extras != null)
            intent.putExtras(extras);
        putCommand(intent, status);
        context.startService(intent);
    }
    

    /**
     * Schedules a single command to be run repeatedly at the specified period.
     * @param context application or an ancestor component
     * @param status code of the command to be run
     * @param delayMs delay since the moment at which the call is made, in milliseconds
     * @param repeatPeriodMs amount of time between consecutive runs, in milliseconds
     */
    public static void scheduleRepeating(
        Context context, StatusCode status, 
        long delayMs, long repeatPeriodMs
    )
    {
        Log.debug(25, 27, status.getTag(), 
                  delayMs/1000L, repeatPeriodMs/1000L);

        saveState(context, status, 1);   
        PendingIntent pendingIntent = createPendingIntent(context, status, null);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(
            AlarmManager.ELAPSED_REALTIME_WAKEUP, 
            SystemClock.elapsedRealtime() + delayMs, 
            repeatPeriodMs,
            pendingIntent
        );
    }

    
    /** 
     * Extracts the command from the intent.
     * @return the command, or <code>null</code> if the intent carries none 
     */
    public static StatusCode getCommand(Intent intent)
    {
        if(!intent.hasExtra("MC"))
            return null;
        
        return StatusCode.fromCode(intent.getIntExtra("MC", 0));
    }

    
    /** 
     * Checks if a command has been scheduled and not canceled yet.
     * @param status code of the command to be checked
     * @return <code>true</code> if this command is scheduled
     * @see #cancelScheduled
     */
    public static boolean isRegistered(Context context, StatusCode status)
    {
        PendingIntent pendingIntent = getExistingPendingIntent(context, status);
        if(pendingIntent == null)
            return false;  // no alarm registered for this command
        
        SharedPreferences prefs = context.getSharedPreferences("SerAl", Context.MODE_PRIVATE);
        return prefs.contains(Integer.toString(status.getCode()));
    }
    
    
    /**
     * Clears the status of a single-run alarm, if it wasn't cleared before
     * @param context application or an ancestor component
     * @param status identification of the alarm to be cleared
     */
    public static void clearRegistration(Context context, StatusCode status)
    {
        String key = Integer.toString(status.getCode());
        SharedPreferences prefs = context.getSharedPreferences("SerAl", Context.MODE_PRIVATE);
        if(prefs.getInt(key, -1) == 0)
        {
            Editor editor = prefs.edit();
            editor.remove(key);
            editor.commit();
        }
    }
    
    
    /**
     * Unregisters an alarm so that it won't trigger any more. 
     * @param context application or an ancestor component
     * @param status code of the command to be canceled 
     * @see #isRegistered
     */
    public static void cancelScheduled(Context context, StatusCode status)
    {
        Log.debug(25, 28, status.getTag());

        Editor editor = context.getSharedPreferences(
            "SerAl", Context.MODE_PRIVATE).edit();
        editor.remove(Integer.toString(status.getCode()));
        editor.commit();

        PendingIntent pendingIntent = getExistingPendingIntent(context, status);
        if(pendingIntent != null)
        {
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
    }
    
    
    /** Sets the command to given intent, if applicable */
    static void putCommand(Intent intent, StatusCode status)
    {
        if(status != null)
            intent.putExtra("MC", status.getCode());
    }

    
    private static void saveState(Context context, StatusCode status, int mode)
    {
        Editor editor = context.getSharedPreferences(
            "SerAl", Context.MODE_PRIVATE).edit();
        editor.putInt(Integer.toString(status.getCode()), mode);
        editor.commit();                
    }
    

    private static PendingIntent createPendingIntent(Context context, StatusCode status, Bundle extras)
    {
        Intent intent = new Intent(context, SdkService.class);
        if(extras != null)
            intent.putExtras(extras);
        putCommand(intent, status);
        
        return PendingIntent.getService(context, status.getCode(), intent, 0);
    }

    
    private static PendingIntent getExistingPendingIntent(Context context, StatusCode status)
    {
        Intent intent = new Intent(context, SdkService.class);
        return PendingIntent.getService(context, status.getCode(), intent, 
                                        PendingIntent.FLAG_NO_CREATE);        
    }    
}
