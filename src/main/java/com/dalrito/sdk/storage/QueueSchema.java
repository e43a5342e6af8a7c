package com.dalrito.sdk.storage;

import android.database.sqlite.SQLiteDatabase;

final class QueueSchema {

    public static final String TABLE = "Q";
    public static final String ID = "_id";
    public static final String TIME = "t";
    public static final String DATA = "d";

    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                TIME + " INTEGER NOT NULL, " + DATA + " BLOB NOT NULL);");
    }

    public static void upgradeTable(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {}
}
