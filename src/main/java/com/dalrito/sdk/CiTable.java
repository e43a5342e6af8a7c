/*
 * Holds the schema for the CI table, whose rows carry an autoincrement id, an integer timestamp
 * and a required text event, and supplies its creation statement.
 */
package com.dalrito.sdk;

import android.database.sqlite.SQLiteDatabase;

final class CiTable {

  //=======
  // Table
  //=======

  static final String TABLE_NAME = "CI";

  public static void createTable(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
             + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
             + TIMESTAMP + " INTEGER NOT NULL, "
             + EVENT + " TEXT NOT NULL"
             + ");");
  }

  /**
   * A version change of any size leaves CI untouched.
   */
  public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    // noop
  }

  //========
  // Fields
  //========

  static final String _ID = "_id";
  static final String TIMESTAMP = "t";
  static final String EVENT = "d";
}
