/*
 * Lets a caller learn when a background task has finished.
 */
package com.dalrito.sdk;

public interface Callback {
   void onDone();
}
