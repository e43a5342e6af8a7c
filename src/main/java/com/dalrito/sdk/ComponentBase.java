/*
 * Base component holding a Context, with no-op callbacks and defaults (null item list, disabled)
 * that subclasses override as needed.
 */
package com.dalrito.sdk;

import android.content.Context;
import android.content.Intent;

import com.dalrito.sdk.cache.CacheRegistry;

import java.util.List;

public class ComponentBase {
   protected final Context context;

   public ComponentBase(Context context) {
      this.context = context;
   }

   public List getItems() {
      return null;
   }

   /**
    * Returns false unless overridden.
    */
   public boolean isEnabled() {
      return false;
   }

   public void onConfig(CacheRegistry cm) {
   }

   public void onAd(CacheEntry rec) {
   }

   /**
    * Called when receiving face detection results
    */
   public void onFace(CacheEntry rec, FaceRes feedback, boolean transientOnNoFace) {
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
