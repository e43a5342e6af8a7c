/*
 * Schedules one-shot and repeating AlarmManager alarms, or direct starts, of SdkService, each
 * carrying a StatusCode as the int extra "MC". Beside each scheduled alarm it keeps an empty
 * private marker file named from the code, with suffix 0 for one-shot and 1 for repeating. Writing
 * a marker first deletes both, so normally one exists per code. hasStoredState needs both a live
 * PendingIntent and a marker, cancelAlarm removes markers before cancelling, and resetIfUnused
 * reads the marker suffix to decide whether to clear it.
 */
package com.dalrito.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.dalrito.sdk.storage.ErrorReporter;
import com.dalrito.sdk.storage.Logger;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

public class AlarmScheduler {
   /**
    * triggerAfter is in milliseconds from now and wakes the device when it fires.
    */
   public static void scheduleOnce(Context ctx, StatusCode id, long triggerAfter) {
      scheduleAlarm(ctx, id, triggerAfter, AlarmManager.ELAPSED_REALTIME_WAKEUP);
   }

   /**
    * type should be an elapsed-realtime type, since the trigger time is computed from
    * SystemClock.elapsedRealtime().
    */
   public static void scheduleAlarm(Context ctx, StatusCode id, long triggerAfter, int type) {
      // Delays are logged in whole seconds, so 90500 ms logs as 90.
      Logger.log(25, 26, id.getTag(), triggerAfter / 1000);
      createMarker(ctx, id, 0);

      final PendingIntent pintent = createPendingIntent(ctx, id);

      final AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
      mgr.set(type, SystemClock.elapsedRealtime() + triggerAfter, pintent);
   }

   /**
    * Starts the service at once rather than through an alarm; a null id skips both the marker and
    * the "MC" extra.
    */
   public static void startWork(Context ctx, StatusCode id, Bundle extras) {
      if (id == null) {
         Logger.log(25, 291, "null");
      } else {
         Logger.log(25, 291, id.getTag());
         createMarker(ctx, id, 0);
      }

      final Intent intent = new Intent(ctx, SdkService.class);
      if (extras != null) {
         intent.putExtras(extras);
      }
      // Set after the copied extras, so it overrides any "MC" already in them.
      putId(intent, id);
      ctx.startService(intent);
   }

   public static void scheduleRepeating(Context ctx, StatusCode id, long startAfter, long interval, int type) {
      Logger.log(25, 27, id.getTag(), startAfter / 1000, interval / 1000);
      createMarker(ctx, id, 1);

      final PendingIntent pintent = createPendingIntent(ctx, id);

      final AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
      // interval is in milliseconds between repeats after the first trigger.
      mgr.setRepeating(type, SystemClock.elapsedRealtime() + startAfter, interval, pintent);
   }

   public static StatusCode fromIntent(Intent intent) {
      // Checked first because getIntExtra would otherwise yield the default 0 and be read as a
      // real code.
      if (!intent.hasExtra("MC")) {
         return null;
      }

      final int code =  intent.getIntExtra("MC", 0);
      return StatusCode.fromCode(code);
   }

   public static boolean hasStoredState(Context ctx, StatusCode id) {
      // FLAG_NO_CREATE lookup matches by request code and service, since extras do not count when
      // intents are compared.
      if (findPendingIntent(ctx, id) == null) {
         return false;
      }
      return hasMarkers(ctx, id);
   }

   public static void resetIfUnused(Context ctx, StatusCode id) {
      final int index = resolveIndex(ctx, id);
      // Only a one-shot marker is cleared; a repeating marker (1) is kept, and -1 means none was
      // found or it was unreadable.
      if (index == 0) {
         deleteMarkers(ctx, id);
      }
   }

   public static void cancelAlarm(Context ctx, StatusCode id) {
      Logger.log(25, 28, id.getTag());
      // Markers are removed even when no alarm is pending.
      deleteMarkers(ctx, id);
      final PendingIntent existing = findPendingIntent(ctx, id);
      if (existing != null) {
         final AlarmManager mgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
         mgr.cancel(existing);
      }
   }

   static void putId(Intent intent, StatusCode id) {
      if (id != null) {
         intent.putExtra("MC", id.getCode());
      }
   }

   private static void createMarker(Context ctx, StatusCode id, int index) {
      writeMarker(ctx, id, index);
   }

   private static PendingIntent createPendingIntent(Context ctx, StatusCode id) {
      final Intent intent = new Intent(ctx, SdkService.class);
      putId(intent, id);
      // The request code is the status code, so each code gets its own PendingIntent and
      // rescheduling the same code replaces the earlier alarm.
      return PendingIntent.getService(ctx, id.getCode(), intent, 0);
   }

   private static PendingIntent findPendingIntent(Context ctx, StatusCode id) {
      final Intent intent = new Intent(ctx, SdkService.class);
      return PendingIntent.getService(ctx, id.getCode(), intent, PendingIntent.FLAG_NO_CREATE);
   }

   private static String buildFilePrefix(StatusCode id) {
      // Code 7 gives "SerAl7.", so its markers are "SerAl7.0" and "SerAl7.1".
      return "SerAl" + id.getCode() + ".";
   }

   @SneakyThrows
   private static void writeMarker(Context ctx, StatusCode id, int index) {
      // Clearing both suffixes first keeps a code from being marked one-shot and repeating at
      // once.
      deleteMarkers(ctx, id);
      try {
         final String name = buildFilePrefix(id) + String.valueOf(index);
         // The file stays empty; only its existence and name carry state.
         ctx.openFileOutput(name, Context.MODE_PRIVATE).close();
      } catch (IOException e) {
         throw new StorageException(e);
      }
   }

   @SneakyThrows
   private static void deleteMarkers(Context ctx, StatusCode id) {
      // Delete marker(s)
      final String filePrefix = buildFilePrefix(id);
      {
         final File marker0 = ctx.getFileStreamPath(filePrefix + "0");
         if (marker0.exists()) {
            if (!marker0.delete()) {
               throw new StorageException();
            }
         }
         final File marker1 = ctx.getFileStreamPath(filePrefix + "1");
         if (marker1.exists()) {
            if (!marker1.delete()) {
               throw new StorageException();
            }
         }
      }
   }

   private static boolean hasMarkers(Context ctx, StatusCode id) {
      final String filePrefix = buildFilePrefix(id);
      final File marker0 = ctx.getFileStreamPath(filePrefix + "0");
      final File marker1 = ctx.getFileStreamPath(filePrefix + "1");
      return marker0.exists() || marker1.exists();
   }

   /**
    * Returns the suffix of the newest marker, or -1 when there is none or the suffix is not a
    * number.
    */
   private static int resolveIndex(Context ctx, StatusCode id) {
      final String filePrefix = buildFilePrefix(id);
      final File[] markers = ctx.getFilesDir().listFiles(new PrefixFilter(filePrefix));

      final int numMarkers = markers == null ? 0 : markers.length;
      if (numMarkers == 0) {
         ErrorReporter.report(25, 413, id.getTag(), numMarkers);
         return -1; // Don't know
      }

      File latestMarker = null;
      // Several markers are reported, the newest by modification time is kept and the rest
      // deleted.
      if (numMarkers > 1) {
         ErrorReporter.report(25, 413, id.getTag(), numMarkers);

         for (File marker : markers) {
            if (latestMarker == null || marker.lastModified() > latestMarker.lastModified()) {
               latestMarker = marker;
            }
         }
         for (File marker : markers) {
            if (marker != latestMarker) {
               marker.delete();
            }
         }
      } else {
         latestMarker = markers[0];
      }

      // "SerAl7.1" minus the prefix "SerAl7." leaves "1".
      final String indexStr = latestMarker.getName().substring(filePrefix.length());
      try {
         return Integer.parseInt(indexStr);
      } catch (NumberFormatException e) {
         ErrorReporter.report(25, e);
         // The unparseable marker is removed so later calls do not hit it again.
         latestMarker.delete();
         return -1; // Don't know
      }
   }
}
