/*
 * RemoteConfig variant named "cnbl" whose constructor replaces three timing defaults.
 */
package com.dalrito.sdk;

import android.content.Context;

public class BlacklistConfig extends RemoteConfig {

  public BlacklistConfig(Context context) {
    super(context,"cnbl", 360);
    sessionTimeoutMs.set(50400000L);
    reportInterval.set(604800000L);
    refreshIntervalMs.set(86400000L);
  }
}
