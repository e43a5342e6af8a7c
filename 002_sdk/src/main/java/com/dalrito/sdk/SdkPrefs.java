package com.dalrito.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.dalrito.sdk.util.Logger;

public class SdkPrefs
{
    private final SharedPreferences prefs;
    private final boolean debugMode;
    private ServiceState state;
    private String accessKey;
    
    
    /** 
     * Stores the given access key permanently.
     * @return <code>true</code> if a key was given or one was stored before
     */
    public static boolean saveAccessKey(Context context, String accessKey)
    {
        SharedPreferences prefs = context.getSharedPreferences("AKSD", 0);
        
        String key = prefs.getString("AK", null);
        if(accessKey == null || accessKey.length() == 0)
            return key != null;
        if(!accessKey.equals(key))        
            prefs.edit().putString("AK", accessKey).commit();
        return true;
    }


    /** 
     * Loads the stored access key, moving a key from the legacy preferences if needed.
     * @return the access key, or an empty string
     */
    public static String loadAccessKey(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("AKSD", 0);
        
        String s = prefs.getString("AK", "");
        if(s.length() != 0)
            return s;
    
        // Get legacy value
        s = context.getSharedPreferences("SD", 0).getString("AK", "");
        if(s.length() > 0)
            prefs.edit().putString("AK", s).commit();
        return s;
    }
    

    /**
     * Stores the name of the main activity class.
     * @param context the application or an ancestor component
     * @param mainActivity class of the main activity
     */
    public static void savePrimaryClass(Context context, Class mainActivity)
    {
        String mainClassName = mainActivity.getName();
        SharedPreferences prefs = context.getSharedPreferences("AKSD", 0);
        
        String s = prefs.getString("PPC", null);
        if(s == null || !s.equals(mainClassName))
            prefs.edit().putString("PPC", mainClassName).commit();
    }


    /**
     * Loads the stored main activity class.
     * @param context the application or an ancestor component
     * @return the class, or <code>null</code> if none is stored or it cannot be found
     */
    public static Class loadPrimaryClass(Context context)
    {
        String mainClassName = context.getSharedPreferences(
            "AKSD", 0).getString("PPC", null);

        try
        {
            return mainClassName == null ? null : Class.forName(mainClassName);
        }
        catch(ClassNotFoundException e)
        {
            Logger.log(54, 251, new Object[] { mainClassName });
            return null;
        }
    }

    
    /**
     * Stores the specified service provider class permanently.
     * @param context the application or an ancestor component
     * @param serviceProviderClass class of the service provider
     */
    public static void saveSecondaryClass(Context context, Class serviceProviderClass)
    {
        String mainClassName = serviceProviderClass.getName();
        SharedPreferences prefs = context.getSharedPreferences("AKSD", 0);
        
        String s = prefs.getString("IPC", null);
        if(s == null || !s.equals(mainClassName))
            prefs.edit().putString("IPC", mainClassName).commit();
    }


    /**
     * Loads the stored service provider class.
     * @param context the application or an ancestor component
     * @return the class, or <code>null</code> if none is stored or it cannot be found
     */
    public static Class loadSecondaryClass(Context context)
    {
        String serviceProviderClassName = context.getSharedPreferences(
            "AKSD", 0).getString("IPC", null);
    
        try
        {
            return serviceProviderClassName == null ? null : 
                Class.forName(serviceProviderClassName);
        }
        catch(ClassNotFoundException e)
        {
            Logger.log(54, 251, new Object[] { serviceProviderClassName });
            return null;
        }
    }

    
    public SdkPrefs(Context context, boolean debugMode)
    {
        this.debugMode = debugMode;
        
        accessKey = loadAccessKey(context);
        
        prefs = context.getSharedPreferences("SD", 0);
        setState(prefs.getInt("SS", ServiceState.DEFAULT.getCode()));
    }


    public String getAccessKey()
    {
        return accessKey;
    }
    
    
    public ServiceState getState()
    {
        return state;
    }
    
    
    /**
     * Sets the state of SDK operation. In debug mode the test state is used. An unknown 
     * state code falls back to the fallback state, which is then saved.
     */
    public void setState(int stateCode)
    {
        if(debugMode)
            state = ServiceState.TEST;
        else
        {
            try
            {
                this.state = ServiceState.fromCode(stateCode);
            }
            catch(IllegalArgumentException e)
            {
                Logger.log(54, e, 55, new Object[0]);
                this.state = ServiceState.FALLBACK;
            }
            
            prefs.edit().putInt("SS", state.getCode()).commit();
        }
    }

    
    /** 
     * Renews the stored "last used" value and returns the previous one 
     * @return the previously saved "last used" field, or 0 if it did not exist
     */
    public long updateLastUsed()
    {
        long old = prefs.getLong("LKU", 0);
        prefs.edit().putLong("LKU", SystemClock.elapsedRealtime()).commit();
        return old;
    }

}
