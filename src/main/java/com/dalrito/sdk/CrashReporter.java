/*
 * Sends an error report from a new background thread. reportAsync starts the thread; report does
 * the same without a callback. run looks up the stored device id and reads the Android ID only
 * when none is stored. It then passes everything to SdkWorkerThread.reportError and finally calls
 * the optional callback.
 */
package com.dalrito.sdk;

import android.content.Context;
import android.provider.Settings;

import com.dalrito.sdk.storage.IdentityProvider;

public class CrashReporter extends Thread {
   private final Callback callback;
   private final Context context;
   private final Throwable error;
   private final String source;
   private final String detail;

   private CrashReporter(Callback callback, Context context, Throwable error, String source, String detail) {
      this.callback = callback;
      this.context = context;
      this.error = error;
      this.source = source;
      this.detail = detail;
   }

   public static void reportAsync(Callback callback, Context context, Throwable error, String source, String detail) {
      new CrashReporter(callback, context, error, source, detail).start();
   }

   public static void report(Context context, Throwable error, String source, String detail) {
      reportAsync(null, context, error, source, detail);
   }

   @Override
   public void run() {
      final IdentityProvider identityProvider = IdentityProvider.getInstance(context);
      String deviceId = identityProvider.getId();
      String androidId = null;
      // The Android ID is only looked up when no other id is known
      if (deviceId == null) {
         try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
         } catch (Throwable e) { }
      }
      SdkWorkerThread.reportError(context, error, deviceId, androidId, detail, source);
      // The callback runs on this worker thread, and only if reportError returned without
      // throwing.
      if (callback != null) {
         callback.onDone();
      }
   }
}
