package com.dalrito.sdk;

import com.dalrito.net.HttpClient;
import com.dalrito.sdk.cache.CacheRegistry;

public interface Environment {
   String getAppId();

   String getAppVersion();

   HttpClient getHttpClient();

   String getDeviceId();

   String getRegion();

   RemoteConfig getSettings();

   String getSessionId();

   SdkComponent getComponent();

   CacheRegistry getCacheRegistry();

   String getUserId();

   void reset();

   void setMode(int mode);
}
