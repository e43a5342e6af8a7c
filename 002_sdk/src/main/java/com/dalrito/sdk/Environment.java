package com.dalrito.sdk;

import com.dalrito.common.Downloader;
import com.dalrito.sdk.cache.CacheRegistry;

public interface Environment {
   String getAppId();

   String getAppVersion();

   Downloader getConfig();

   String getDeviceId();

   String getRegion();

   SdkSettings getSettings();

   String getSessionId();

   SdkComponent getState();

   CacheRegistry getTracker();

   String getUserId();

   void reset();

   void setMode(int mode);
}
