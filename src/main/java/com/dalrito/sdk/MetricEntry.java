/*
 * Declares the MI table, with text timestamp, text payload and integer metric columns, and also
 * serves as an in-memory holder of a key, a payload and a metric value.
 */
package com.dalrito.sdk;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database table used for all metrics.
 */
final class MetricEntry {

  //=======
  // Table
  //=======

  static final String TABLE_NAME = "MI";

  public static void createTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
               + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
               + TIMESTAMP + " TEXT NOT NULL, "
               + PAYLOAD + " TEXT NOT NULL, "
               + METRIC + " INTEGER NOT NULL"
               + ");");
  }

  /**
   * Schema upgrades never change MI.
   */
  public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    // noop
  }

  //========
  // Fields
  //========

  static final String _ID = "_id";
  static final String TIMESTAMP = "t";
  static final String PAYLOAD = "d";
  static final String METRIC = "m";
  /**
   * The key has no matching column in MI; only payload and metric line up with the table's d and m
   * columns.
   */
  String key;
  String payload;

  public MetricEntry(String key, String payload, int metric) {
    this.key = key;
    this.payload = payload;
    this.metric =metric;
  }

  int metric;
}
