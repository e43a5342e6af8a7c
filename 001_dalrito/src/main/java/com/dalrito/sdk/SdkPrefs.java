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

import lombok.SneakyThrows;

public class SdkPrefs {
   private final boolean forced; // true if debug-mode is enabled.
   private final SharedPreferences prefs;
   private ServiceState state;
   private String appKey;

   public static String getAppKey(Context context) {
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
         return metaData.getString("com.dalrito.appKey");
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

   public SdkPrefs(Context context, boolean forced) {
      // Load app key from metadata
      appKey = getAppKey(context);

      // Load state from prefs
      prefs = new JsonSharedPreferences(context, "SD");
      state = ServiceState.fromCode(prefs.getInt("SS", ServiceState.UNKNOWN.getCode()));
      this.forced = forced;
   }

   public String getCachedAppKey() {
      return appKey;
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
