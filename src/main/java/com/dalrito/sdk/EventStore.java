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

    public void insertEvent(long j, String str, int i) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ts", Long.valueOf(j));
        contentValues.put("t", str);
        contentValues.put("v", Integer.valueOf(i));
        getWritableDatabase().insert("AE", null, contentValues);
    }

    public JSONArray readEvents() {
        Cursor query = getReadableDatabase().query(false, "AE", new String[]{"ts", "t", "v"}, null, (String[]) null, (String) null, (String) null, (String) null, (String) null);
        JSONArray jSONArray = new JSONArray();
        try {
            while (query.moveToNext()) {
                long j = query.getLong(0);
                String string = query.getString(1);
                int i = query.getInt(2);
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("[293]", j);
                    jSONObject.put("[294]", string);
                    jSONObject.put("[295]", i);
                    jSONArray.put(jSONObject);
                } catch (JSONException e) {
                }
            }
            return jSONArray;
        } finally {
            query.close();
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

    public void onUpgrade(SQLiteDatabase database, int i, int i2) {
        database.beginTransaction();
        try {
            EventSchema.upgradeTables(database, i, i2);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
