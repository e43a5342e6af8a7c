package com.dalrito.sdk;

import android.database.sqlite.SQLiteDatabase;

final class EventSchema {
    public static void createTables(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE AE (_id INTEGER PRIMARY KEY AUTOINCREMENT, ts INTEGER NOT NULL, t TEXT NOT NULL, v INTEGER NOT NULL);");
    }

    public static void upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
