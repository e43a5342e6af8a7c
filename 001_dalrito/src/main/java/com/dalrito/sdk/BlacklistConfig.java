package com.dalrito.sdk;

import android.content.Context;

public class BlacklistConfig extends Settings {

  public BlacklistConfig(Context context) {
    super(context,"cnbl", 360);
    sessionTimeout.set(50400000L);
    reportInterval.set(604800000L);
    refreshInterval.set(86400000L);
  }
}
