package com.dalrito.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventStore extends SQLiteOpenHelper {
    private static EventStore instance = null;

    private EventStore(Context context) {
        super(context, "appd.db", null, 1);
    }

    public static EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context);
        }
        return instance;
    }

    public static void closeInstance() {
        if (instance != null) {
            instance.close();
        }
    }

    public void insertEvent(long timestamp, String type, int value) {
        ContentValues values = new ContentValues();
        values.put("ts", timestamp);
        values.put("t", type);
        values.put("v", value);
        getWritableDatabase().insert("AE", null, values);
    }

    public JSONArray readEvents() {
        Cursor cursor = getReadableDatabase().query(false, "AE", new String[]{"ts", "t", "v"}, null, null, null, null, null, null);
        JSONArray events = new JSONArray();
        try {
            while (cursor.moveToNext()) {
                long timestamp = cursor.getLong(0);
                String type = cursor.getString(1);
                int value = cursor.getInt(2);
                try {
                    JSONObject event = new JSONObject();
                    event.put("[293]", timestamp);
                    event.put("[294]", type);
                    event.put("[295]", value);
                    events.put(event);
                } catch (JSONException e) {
                }
            }
            return events;
        } finally {
            cursor.close();
        }
    }

    public void clearEvents() {
        getWritableDatabase().delete("AE", null, null);
    }

    public void onCreate(SQLiteDatabase database) {
        database.beginTransaction();
        try {
            EventSchema.createTables(database);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.beginTransaction();
        try {
            EventSchema.upgradeTables(database, oldVersion, newVersion);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
