/*
 * Filters directory listings to names starting with a fixed prefix, matched case-sensitively.
 */
package com.dalrito.sdk;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFilter implements FilenameFilter {
   private final String prefix;

   PrefixFilter(String prefix) {
      this.prefix = prefix;
   }

   @Override
   public boolean accept(File dir, String filename) {
      return filename.startsWith(prefix);
   }
}
