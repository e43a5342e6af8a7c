package com.dalrito.sdk.triggers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.deferred.CooldownTable;
import com.dalrito.sdk.deferred.PendingTable;
import com.dalrito.sdk.storage.ConditionBuilder;

import java.util.ArrayList;
import java.util.List;

public class EventDatabase extends SQLiteOpenHelper
{
    private static final String     DATABASE_NAME = "pd.db";
    private static final int        DATABASE_VERSION = 1;

    private static final String     TABLE_PACKAGE_TYPE = "PM";

    private static final String     COLUMN_ID = "_id";

    private static final String     COLUMN_PACKAGE_ID = "di";

    private static final String     COLUMN_MWT_CODE = "mc";

    private static final String     COLUMN_MWT_TIME = "mt";

    private static final String     COLUMN_MWT_COUNTDOWN = "mct";

    private static final String     COLUMN_MWT_TIME_DELTA = "mtd";

    private static final String     TABLE_COUNTDOWN_MARK = "CM";

    private static final String     COLUMN_COUNTDOWN_MARK = "cm";

    private static EventDatabase instance = null;

    private EventDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static EventDatabase getInstance(Context context)
    {
        if (instance == null) {
            instance = new EventDatabase(context);
        }

        return instance;
    }

    public static void closeInstance()
    {
        if (instance != null) instance.close();
    }

    public boolean hasEntries(int dataType)
    {
        return exists(COLUMN_PACKAGE_ID, dataType);
    }

    /* SELECT MIN(COLUMN_MWT_TIME), or -1 if there are no entries.
     */
    public long getMinTime(int dataType)
    {
        return queryMin(dataType, COLUMN_MWT_TIME, -1);
    }

    public long getMinCountdown(int dataType)
    {
        return queryMin(dataType, COLUMN_MWT_COUNTDOWN, -1);
    }

    public List getEntriesByCountdown(int dataType, long countdown)
    {
        return queryEntries((ConditionBuilder.newBuilder()).equalsInt(COLUMN_PACKAGE_ID, dataType).and().lessOrEqual(COLUMN_MWT_COUNTDOWN, countdown));
    }

    public List getEntriesByTime(int dataType, long time)
    {
        return queryEntries((ConditionBuilder.newBuilder()).equalsInt(COLUMN_PACKAGE_ID, dataType).and().lessOrEqual(COLUMN_MWT_TIME, time));
    }

    public List getEntries(int dataType)
    {
        return queryEntries((ConditionBuilder.newBuilder()).equalsInt(COLUMN_PACKAGE_ID, dataType));
    }

    public void removeEntry(PendingEntry entry)
    {
        String whereClause = ConditionBuilder.equalsSql(COLUMN_ID, entry.getRowId());

        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_PACKAGE_TYPE, whereClause, null);
    }


    /* INSERT a new packageId, code.
     */
    public void insertEntry(int dataType, StatusCode code, long time, long countdown, long timeDelta)
    {
        ContentValues values = new ContentValues();

        values.put(COLUMN_PACKAGE_ID, dataType);

        values.put(COLUMN_MWT_CODE, Integer.valueOf(code.getCode()));

        values.put(COLUMN_MWT_TIME, Long.valueOf(time));

        values.put(COLUMN_MWT_COUNTDOWN, Long.valueOf(countdown));

        values.put(COLUMN_MWT_TIME_DELTA, Long.valueOf(timeDelta));


        SQLiteDatabase db = getWritableDatabase();

        db.insert(TABLE_PACKAGE_TYPE, null, values);
    }

    public void addToTime(int dataType, long delta)
    {
        StringBuilder query = new StringBuilder();

        query.append("UPDATE ").append(TABLE_PACKAGE_TYPE)
             .append(" SET ").append(COLUMN_MWT_TIME)
             .append('=').append(COLUMN_MWT_TIME)
             .append('+').append(delta)
             .append(" WHERE ").append(COLUMN_PACKAGE_ID)
             .append('=').append(dataType);

        SQLiteDatabase db = getWritableDatabase();

        db.execSQL(query.toString());
    }

    public boolean hasEntriesOfType(StatusCode code)
    {
        return exists(COLUMN_MWT_CODE, code.getCode());
    }

    public void saveCountdown(int dataType, long when)
    {
        ContentValues values = new ContentValues();

        values.put(COLUMN_PACKAGE_ID, dataType);

        values.put(COLUMN_COUNTDOWN_MARK, Long.valueOf(when));


        SQLiteDatabase db = getWritableDatabase();

        db.insertWithOnConflict(TABLE_COUNTDOWN_MARK, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /* DELETE countdown.
     */
    public void clearCountdown(int dataType)
    {
        String whereClause = ConditionBuilder.equalsSql(COLUMN_PACKAGE_ID, dataType);

        SQLiteDatabase db = getWritableDatabase();

        db.delete(TABLE_COUNTDOWN_MARK, whereClause, null);
    }

    public long getCountdown(int dataType)
    {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(
                            false, TABLE_COUNTDOWN_MARK,
                            new String[] { COLUMN_COUNTDOWN_MARK },
                            ConditionBuilder.equalsSql(COLUMN_PACKAGE_ID, dataType),
                            null, null, null, null, null);
        try {
            if (!cursor.moveToNext()) return -1;

            return cursor.getLong(0);

        } finally {
            cursor.close();
        }
    }

    public void clearAll()
    {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();

        try {
            db.delete(TABLE_PACKAGE_TYPE, null, null);
            db.delete(TABLE_COUNTDOWN_MARK, null, null);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // UPGRADING ===============================================================

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.beginTransaction();

        try {
            PendingTable.create(db);
            CooldownTable.create(db);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.beginTransaction();

        try {
            PendingTable.upgrade(db, oldVersion, newVersion);
            CooldownTable.upgrade(db, oldVersion, newVersion);

            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    // PRIVATE =================================================================

    private List queryEntries(ConditionBuilder whereClause)
    {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(
                            false, TABLE_PACKAGE_TYPE,
                            new String[] { COLUMN_ID, COLUMN_MWT_CODE, COLUMN_MWT_TIME,
                                           COLUMN_MWT_COUNTDOWN, COLUMN_MWT_TIME_DELTA },
                            whereClause.toString(), null, null, null, null, null);
        List list = new ArrayList();
        try {
            while (cursor.moveToNext()) {
                list.add(new PendingEntry(cursor.getInt(0), cursor.getInt(1),
                                          cursor.getLong(2), cursor.getLong(3),
                                          cursor.getLong(4)));
            }

            return list;

        } finally {
            cursor.close();
        }
    }


    private long queryMin(int dataType, String queryColumn, long defaultValue)
    {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(
                            false, TABLE_PACKAGE_TYPE,
                            new String[] { "MIN(" + queryColumn + ")" },
                            ConditionBuilder.equalsSql(COLUMN_PACKAGE_ID, dataType),
                            null, null, null, null, null);

        try {
            cursor.moveToNext();

            return cursor.isNull(0) ? defaultValue : cursor.getLong(0);

        } finally {
            cursor.close();
        }
    }

    private boolean exists(String column, int value)
    {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(
                            false, TABLE_PACKAGE_TYPE,
                            new String[] { COLUMN_ID },
                            ConditionBuilder.equalsSql(column, value),
                            null, null, null, null, "1");
        try {
            if (!cursor.moveToNext()) {
                return false;
            }

            return true;

        } finally {
            cursor.close();
        }
    }
}
