/*
 * Runs once the stop delay ends: clears the tracker's pending task, lowers its count, and sends
 * "__ON_STOP__" when no activity remains started.
 */
package com.dalrito.sdk;

import android.content.Context;

final class DelayedStopTask implements Runnable {

  final ActivityTracker tracker;
  private final Context context;

  DelayedStopTask(ActivityTracker tracker, Context context) {
    this.tracker = tracker;
    this.context = context;
  }

  @Override
  public void run() {
    tracker.pendingStop = null;
    tracker.activityCount--;
    if (tracker.activityCount == 0) {
      new EventTracker(context).sendEvent("__ON_STOP__");
    }
  }
}
