/*
 * Checked exception for a failed storage write, optionally wrapping its cause.
 */
package com.dalrito.sdk;

public class StorageException extends Exception {
   public StorageException() {
   }

   public StorageException(Throwable cause) {
      super(cause);
   }
}
