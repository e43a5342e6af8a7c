/*
 * Names two database kinds, each mapped to its own file name.
 */
package com.dalrito.sdk;

public enum DatabaseKind {
  EVENTS("appd.db"),

  INSTALLS("appi.db");

  final String fileName;

  DatabaseKind(String fileName) {
    this.fileName = fileName;
  }
}
