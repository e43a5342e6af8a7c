package com.dalrito.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.SystemClock;

import com.dalrito.sdk.storage.ErrorReporter;
import com.dalrito.sdk.storage.JsonSharedPreferences;
import com.dalrito.sdk.util.Logger;

import lombok.SneakyThrows;

public class SdkPrefs {
   private final boolean forced; // true if debug-mode is enabled.
   private final SharedPreferences prefs;
   private ServiceState state;
   private String appKey;
   private String accessKey;

   public static String getAppKey(Context context) {
      return getServiceMetaData(context, "com.dalrito.appKey");
   }

   public static String getServiceMetaData(Context context, String name) {
      final PackageManager pm = context.getPackageManager();
      try {
         final ServiceInfo si = pm.getServiceInfo(new ComponentName(context, SdkService.class), PackageManager.GET_META_DATA);
         if (si == null) {
            return null;
         }
         final Bundle metaData = si.metaData;
         if (metaData == null) {
            return null;
         }
         return metaData.getString(name);
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
   }

   @SneakyThrows
   public static void saveProvider(Context context, Class providerClass) {
      final String className = providerClass.getName();
      final SharedPreferences prefs = context.getSharedPreferences("AKSD", Context.MODE_PRIVATE);

      String current = prefs.getString("PPC", null);
      if (current != null && current.equals(className)) {
         return;
      }

      if (!prefs.edit().putString("PPC", className).commit()) {
         throw new StorageException();
      }
   }

   public static Class loadProvider(Context context) {
      final SharedPreferences prefs = context.getSharedPreferences("AKSD", Context.MODE_PRIVATE);
      String className = prefs.getString("PPC", null);
      if (className == null) {
         return null;
      }
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         ErrorReporter.report(54, 251, className);
         return null;
      }
   }

    /** 
     * Stores the given access key permanently.
     * @return <code>true</code> if a key was given or one was stored before
     */
    public static boolean saveAccessKey(Context context, String accessKey)
    {
        SharedPreferences prefs = context.getSharedPreferences("AKSD", Context.MODE_PRIVATE);
        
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
        SharedPreferences prefs = context.getSharedPreferences("AKSD", Context.MODE_PRIVATE);
        
        String s = prefs.getString("AK", "");
        if(s.length() != 0)
            return s;
    
        // Get legacy value
        s = context.getSharedPreferences("SD", Context.MODE_PRIVATE).getString("AK", "");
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
        SharedPreferences prefs = context.getSharedPreferences("AKSD", Context.MODE_PRIVATE);
        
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
            "AKSD", Context.MODE_PRIVATE).getString("PPC", null);

        try
        {
            return mainClassName == null ? null : Class.forName(mainClassName);
        }
        catch(ClassNotFoundException e)
        {
            Logger.log(54, 251, mainClassName);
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
        SharedPreferences prefs = context.getSharedPreferences("AKSD", Context.MODE_PRIVATE);
        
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
            "AKSD", Context.MODE_PRIVATE).getString("IPC", null);
    
        try
        {
            return serviceProviderClassName == null ? null : 
                Class.forName(serviceProviderClassName);
        }
        catch(ClassNotFoundException e)
        {
            Logger.log(54, 251, serviceProviderClassName);
            return null;
        }
    }

    
   public SdkPrefs(Context context, boolean forced) {
      // Load app key from metadata
      appKey = getAppKey(context);
      accessKey = loadAccessKey(context);

      // Load state from prefs
      prefs = new JsonSharedPreferences(context, "SD");
      state = ServiceState.fromCode(prefs.getInt("SS", ServiceState.UNKNOWN.getCode()));
      this.forced = forced;
   }

   public String getCachedAppKey() {
      return appKey;
   }

   public String getAccessKey()
   {
       return accessKey;
   }

   public ServiceState getState() {
      return state;
   }

   public long getStateExpiry() {
      return prefs.getLong("SOE", 0);
   }

   @SneakyThrows
   public void setState(int state, long stopForMilliseconds) {
      if (forced) {
         this.state = ServiceState.FORCED;
         return;
      }
      try {
         this.state = ServiceState.fromCode(state);
      } catch (IllegalArgumentException e) {
         ErrorReporter.report(54, e, 55);
         this.state = ServiceState.ENABLED;
      }

      final SharedPreferences.Editor edit = prefs.edit();

      // Save state
      edit.putInt("SS", this.state.getCode());

      // Save state timeout
      if (this.state == ServiceState.BACKOFF) {
         edit.putLong("SOE", System.currentTimeMillis() + stopForMilliseconds);
      }
      if (!edit.commit()) {
         throw new StorageException();
      }
   }

   /**
    * Update the timestamp registered for last usage. Returns the
    * previous value.
    * @return SystemClock.elapsedRealtime() of the previous invocation or 0 on first invocation.
    */
   @SneakyThrows
   public long touchLastUsed() {
      final long result = prefs.getLong("LKU", 0);
      if (!prefs.edit().putLong("LKU", SystemClock.elapsedRealtime()).commit()) {
         throw new StorageException();
      }
      return result;
   }
}
