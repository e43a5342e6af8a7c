package com.dalrito.sdk;

import android.content.Context;
import android.content.Intent;

import com.dalrito.sdk.cache.CacheManager;

import java.util.List;

public class ComponentBase {
   protected final Context context;

   public ComponentBase(Context context) {
      this.context = context;
   }

   public List getItems() {
      return null;
   }

   public boolean isEnabled() {
      return false;
   }

   public void onConfig(CacheManager cm) {
   }

   public void onAd(StoredRecord rec) {
   }

   /**
    * Called when receiving face detection results
    */
   public void onFace(StoredRecord rec, FaceRes feedback, boolean transientOnNoFace) {
   }

   public void onMessage(String msg) {
   }

   public void onIntent(Intent intent) {
   }

   public void onStart() {
   }

   public void onStop() {
   }

   public void onPermissions(String[] permissions) {
   }
}
