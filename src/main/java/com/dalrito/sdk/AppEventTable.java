/*
 * Defines the SQLite table AE3, holding an autoincrement id and a required text payload, and
 * creates it either fresh or during a schema upgrade.
 */
package com.dalrito.sdk;

import android.database.sqlite.SQLiteDatabase;

final class AppEventTable {

  //=======
  // Table
  //=======

  static final String TABLE_NAME = "AE3";

  public static void createTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
      + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
      + PAYLOAD + " TEXT NOT NULL"
      + ");");
  }

  /**
   * Only an old version below 3 triggers work: upgrading from version 2, for example, drops AE and
   * then creates AE3, so rows stored under AE are not carried over.
   */
  public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    if (oldVersion < 3) {
      db.execSQL("DROP TABLE " + "AE" + ";");
      createTable(db);
    }
  }

  //========
  // Fields
  //========

  static final String _ID = "_id";
  static final String PAYLOAD = "d";
}
