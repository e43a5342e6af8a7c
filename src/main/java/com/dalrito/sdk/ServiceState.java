/*
 * Keeps one instance per integer code. Each constructor registers itself in a shared map, and
 * fromCode looks the code up there, so states can be saved as ints and restored.
 */
package com.dalrito.sdk;

import android.util.SparseArray;

import com.dalrito.sdk.storage.ErrorReporter;

/**
 * Information about the SDK execution state
 */
public class ServiceState {
   /**
    * This must be declared before the constants, because static fields initialise in order and the
    * constructors need it.
    */
   private static final SparseArray<ServiceState> instances = new SparseArray<ServiceState>();

   public static final ServiceState UNKNOWN = new ServiceState(-1);
   public static final ServiceState ENABLED = new ServiceState(0);
   public static final ServiceState FORCED = new ServiceState(1);
   public static final ServiceState BACKOFF = new ServiceState(2);

   private final int code;

   private ServiceState(int code) {
      this.code = code;
      // A duplicate code is reported and the first instance is kept.
      if (instances.get(code) != null) {
         ErrorReporter.report(54, 190, code);
      } else {
         instances.put(code, this);
      }
   }

   /**
    * Identity comparison holds because each code has a single instance.
    */
   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      return false;
   }

   /**
    * Get an instance for the specified code
    */
   public static ServiceState fromCode(int code) {
      final ServiceState retval = instances.get(code);
      if (retval != null) {
         return retval;
      }
      // Unknown codes throw, for example fromCode(3).
      throw new IllegalArgumentException("[142] " + Integer.toString(code));
   }

   public int getCode() {
      return code;
   }
}
