/*
 * Defines the MWT table, whose rows pair a text timestamp and a text metric with an integer wall
 * time, and builds it through createTable.
 */
package com.dalrito.sdk;

import android.database.sqlite.SQLiteDatabase;

final class MwtTable {


  //=======
  // Table
  //=======

  static final String TABLE_NAME = "MWT";

  public static void createTable(SQLiteDatabase db)  {
    db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
            + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TIMESTAMP + " TEXT NOT NULL, "
            + METRIC + " TEXT NOT NULL, "
            + WALL_TIME + " INTEGER NOT NULL"
            + ");");
  }

  /**
   * MWT keeps the same schema across every upgrade, so any column change would have to be made
   * here.
   */
  public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {

    // noop
  }

  //========
  // Fields
  //========

  static final String _ID = "_id";
  static final String TIMESTAMP = "t";
  static final String METRIC = "m";
  static final String  WALL_TIME= "wt";
}
