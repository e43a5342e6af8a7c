/*
 * Tags bundles with a version number kept in private preferences: initVersion stores the constant,
 * stampVersion copies the stored value into a bundle, and getVersion reads it back.
 */
package com.dalrito.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class BundleVersion {
   public static Integer getVersion(Bundle bundle) {
      if (bundle != null && bundle.containsKey(BUNDLE_KEY)) {
         // Returns null rather than 0 when the bundle or key is missing, so unstamped bundles stay
         // distinguishable.
         return bundle.getInt(BUNDLE_KEY, 0);
      }
      return null;
   }

   static void stampVersion(Context context, Bundle bundle) {
      // Stamps 0 if initVersion has never run.
      bundle.putInt(BUNDLE_KEY, readVersion(context));
   }

   public static void initVersion(Context context) {
      final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      prefs.edit().putInt(BUNDLE_KEY, VERSION).commit();
   }

   private static int readVersion(Context context) {
      final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      return prefs.getInt(BUNDLE_KEY, 0);
   }

   private static final String BUNDLE_KEY = "spv";
   private static final String PREFS_NAME = "spts";
   private static final int VERSION = 1;
}
