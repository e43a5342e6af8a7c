/*
 * Counts started activities to tell when the app as a whole comes to the foreground or leaves it,
 * and sends "__ON_START__" and "__ON_STOP__" events through EventTracker. When the last started
 * activity stops, the count is not lowered at once: a DelayedStopTask is posted on a main-looper
 * handler for 5000 ms, and a start inside that window cancels it, so moving between activities
 * sends neither event. If a callback throws, the error is logged and the tracker unregisters
 * itself.
 */
package com.dalrito.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dalrito.sdk.storage.ErrorReporter;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class ActivityTracker implements Application.ActivityLifecycleCallbacks {

  /**
   * Shared with DelayedStopTask, which lowers the count and clears pendingStop when it runs on the
   * same main looper.
   */
  int activityCount = 0;
  private Handler handler = new Handler(Looper.getMainLooper());
  DelayedStopTask pendingStop;


  public ActivityTracker() {

  }


  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    // no-op
  }

  @Override
  public void onActivityStarted(Activity activity) {
    try {
      // A stop is pending, so the count still includes the stopped activity; removing it here and
      // adding the new one below keeps the count unchanged (1→0→1) and sends no event.
      if (pendingStop != null) {
        handler.removeCallbacks(pendingStop);
        pendingStop = null;
        activityCount--;
      } else if (activityCount == 0) {
        Intent intent = activity.getIntent();

        boolean fromRecents = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        boolean fromMain = Intent.ACTION_MAIN.equals(intent.getAction());

        String extra = "__ON_START__";
        // The recents flag is checked before MAIN; an intent with neither and with no action sends
        // the bare "__ON_START__" prefix.
        if (fromRecents) {
          extra += "FROM_RECENTS";
        } else if (fromMain) {
          extra += "MAIN";
        } else if (intent.getAction() != null) {
          extra += intent.getAction();
        }


        new EventTracker(activity).sendEvent(extra);
      }

      activityCount++;
    } catch (Throwable t) {
      // is it possible for user code to throw here?
      ErrorReporter.log(314, t);
      Application app = activity.getApplication();
      app.unregisterActivityLifecycleCallbacks(this);
    }
  }


  @Override
  public void onActivityResumed(Activity activity) {
    // no-op
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // no-op
  }

  @Override
  public void onActivityStopped(Activity activity) {
    try {
      // Only the last started activity defers its decrement; with two or more started, the count
      // drops at once, e.g. 2→1.
      if (activityCount == 1) {
        pendingStop = new DelayedStopTask(this, activity.getApplicationContext());
        handler.postDelayed(pendingStop, 5000);
      } else {
        activityCount--;
      }
    } catch (Throwable t) {
      // is it possible for user code to throw here?
      ErrorReporter.log(314, t);
      Application app = activity.getApplication();
      app.unregisterActivityLifecycleCallbacks(this);
    }
  }


  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    // no-op
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // no-op
  }
}
