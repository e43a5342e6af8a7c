/*
 * Describes the RP table of integer timestamps and required text payloads, and creates it both for
 * new databases and for upgrades from early versions.
 */
package com.dalrito.sdk;

import android.database.sqlite.SQLiteDatabase;

final class RpTable {

  //=======
  // Table
  //=======

  static final String TABLE_NAME = "RP";

  public static void createTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
               + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
               + TIMESTAMP + " INTEGER NOT NULL, "
               + PAYLOAD + " TEXT NOT NULL"
               + ");");
  }

  /**
   * Upgrading from version 1 creates RP; from version 2 onward nothing happens, since the table is
   * then expected to exist already.
   */
  public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 2) {
      createTable(db);
    }
  }

  //========
  // Fields
  //========

  static final String _ID = "_id";
  static final String TIMESTAMP = "t";
  static final String PAYLOAD = "d";
}
