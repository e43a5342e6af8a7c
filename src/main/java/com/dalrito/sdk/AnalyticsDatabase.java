/*
 * Single SQLite helper that holds five tables: custom events, session metrics, metric entries,
 * metrics with wall time, and request payloads. Each table gets an insert that stamps a time, a
 * loader that returns rows as a JSONObject capped by a RemoteConfig limit, and (for most) a clear
 * that deletes every row. Loading never deletes rows, so a caller loads and later clears. Each
 * loader also records the table's row count and content size in static fields, and drainStats
 * hands these out once and resets them.
 */
package com.dalrito.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import com.dalrito.sdk.storage.ErrorReporter;
import com.dalrito.sdk.storage.SessionStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsDatabase extends BoundedSqliteHelper {

  /**
   * Builds one statement that adds the summed LENGTH of each column, e.g. keys (ts, ev) give
   * "SELECT SUM(LENGTH(ts))+SUM(LENGTH(ev))+", and deleteCharAt then drops the trailing '+'.
   * LENGTH counts characters of a column's text form, not raw storage bytes.
   */
  private long queryRowBytes(String table, String...keys) {
    StringBuilder query = new StringBuilder("SELECT ");
    for (String key: keys) {
      query.append("SUM(LENGTH(")
           .append(key)
           .append("))+");
    }
    query.deleteCharAt(query.length() - 1)
         .append(" FROM ")
         .append(table);
    return getReadableDatabase().compileStatement(query.toString())
                                .simpleQueryForLong();
  }

  /**
   * Set by the matching loader and read back by drainStats; null means that loader has not run
   * since the last drain.
   */
  private static Integer ciCount = null;
  private static Long ciSize = null;
  private static Integer smCount = null;
  private static Long smSize = null;
  private static Integer miCount = null;
  private static Long miSize = null;
  private static Integer mwtCount = null;
  private static Long mwtSize = null;
  private static Integer rpCount = null;
  private static Long rpSize = null;

  /**
   * Fixed order, each table's count then its size: ci, sm, mi, mwt, rp, giving ten slots. Every
   * field is reset after being read, so each measurement is reported only once.
   */
  public static JSONArray drainStats() {
    JSONArray stats = new JSONArray();
    stats.put(ciCount);
    ciCount = null;
    stats.put(ciSize);
    ciSize = null;
    stats.put(smCount);
    smCount = null;
    stats.put(smSize);
    smSize = null;
    stats.put(miCount);
    miCount = null;
    stats.put(miSize);
    miSize = null;
    stats.put(mwtCount);
    mwtCount = null;
    stats.put(mwtSize);
    mwtSize = null;
    stats.put(rpCount);
    rpCount = null;
    stats.put(rpSize);
    rpSize = null;
    return stats;
  }

  //==============
  // Meta
  //==============

  private static AnalyticsDatabase instance = null;

  private static final String DB_NAME = "an.db";
  private static final int DB_VERSION = 2;

  private AnalyticsDatabase(Context context) {
    super(context, DB_NAME, null, DB_VERSION, RemoteConfig.getInstance().diskQuota);
  }

  /**
   * Lazily builds one process-wide helper; the context is used only on the first call.
   */
  public static AnalyticsDatabase getInstance(Context context) {
    if (instance == null) {
      instance = new AnalyticsDatabase(context);
    }
    return instance;
  }

  public static void closeInstance() {
    if (instance != null) {
      instance.close();
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // All five tables are created in one transaction; if any create throws, endTransaction runs
    // without setTransactionSuccessful and none of the tables are kept.
    db.beginTransaction();
    try {
      CiTable.createTable(db);
      SmTable.createTable(db);
      MetricEntry.createTable(db);
      MwtTable.createTable(db);
      RpTable.createTable(db);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Every table gets the same version pair and decides itself what to change; all changes commit
    // together or not at all.
    db.beginTransaction();
    try {
      CiTable.upgradeTable(db, oldVersion, newVersion);
      SmTable.upgradeTable(db, oldVersion, newVersion);
      MetricEntry.upgradeTable(db, oldVersion, newVersion);
      MwtTable.upgradeTable(db, oldVersion, newVersion);
      RpTable.upgradeTable(db, oldVersion, newVersion);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  //==============
  // Custom events
  //==============

  public void insertEvent(JSONObject event) {
    ContentValues values = new ContentValues();
    // Stored in seconds; the loader puts it, joined with the row id, into the key.
    values.put(CiTable.TIMESTAMP, DeviceInfo.currentTimeSeconds());
    values.put(CiTable.EVENT, event.toString());
    getWritableDatabase().insert(CiTable.TABLE_NAME, null, values);
  }

  public JSONObject loadEvents() {
    // Size and count cover the whole table, not just the rows the cap below lets through.
    ciSize = queryRowBytes(CiTable.TABLE_NAME, CiTable.TIMESTAMP, CiTable.EVENT);

    Cursor cursor = getReadableDatabase().query(
      false,
      CiTable.TABLE_NAME,
      new String[] {CiTable.TIMESTAMP, CiTable.EVENT, CiTable._ID},
      null, null, null, null, null, null
    );

    try {
      ciCount = cursor.getCount();

      JSONObject cisObjs = new JSONObject();
      int maxEventSize = RemoteConfig.getInstance().maxPending.get();
      while (cursor.moveToNext()) {
        // Positions start at 0, so with a cap of 100, rows 0 to 99 are read. Rows whose text fails
        // to parse are skipped but still use up a position.
        if (cursor.getPosition() >= maxEventSize) break;
        long timestamp = cursor.getLong(0);
        String jsonString = cursor.getString(1);
        try {
          JSONObject jsonObject = new JSONObject(jsonString);
          // The id suffix keeps keys distinct when two events share the same second, e.g. "1700-5"
          // and "1700-6".
          cisObjs.put(timestamp + "-" + cursor.getLong(2), jsonObject);

        } catch (JSONException ignored) {
        }
      }
      return cisObjs;
    } finally {
      cursor.close();
    }
  }

  public void clearEvents() {
    getWritableDatabase().delete(CiTable.TABLE_NAME, null, null);
  }

  //================
  // Request payload
  //================

  public void insertRequestPayload(JSONArray payload) {
    ContentValues values = new ContentValues();
    values.put(RpTable.TIMESTAMP, DeviceInfo.currentTimeSeconds());
    values.put(RpTable.PAYLOAD, payload.toString());
    getWritableDatabase().insert(RpTable.TABLE_NAME, null, values);
  }

  public JSONObject loadRequestPayloads() {
    rpSize = queryRowBytes(RpTable.TABLE_NAME, RpTable.TIMESTAMP, RpTable.PAYLOAD);

    Cursor cursor = getReadableDatabase().query(
      false,
      RpTable.TABLE_NAME,
      new String[] {RpTable.TIMESTAMP, RpTable.PAYLOAD, RpTable._ID},
      null, null, null, null, null, null
    );

    try {
      rpCount = cursor.getCount();

      JSONObject json = new JSONObject();
      // Request payloads are capped by maxSent; each value is parsed back into a JSONArray, and
      // unparsable rows are dropped.
      int maxSent = RemoteConfig.getInstance().maxSent.get();
      while (cursor.moveToNext()) {
        if (cursor.getPosition() >= maxSent) break;
        long timestamp = cursor.getLong(0);
        String data = cursor.getString(1);
        try {
          json.put(timestamp + "-" + cursor.getLong(2), new JSONArray(data));
        } catch (JSONException ignored) {
        }
      }
      return json;
    } finally {
      cursor.close();
    }
  }

  //=======================
  // Session diagnostic
  //=======================

  public void insertSessionMetric(SessionStats stats) throws JSONException {
    ContentValues values = new ContentValues();
    values.put(SmTable.TIMESTAMP, DeviceInfo.currentTimeSeconds());
    values.put(SmTable.STATS, stats.toJson().toString());
    getWritableDatabase().insert(SmTable.TABLE_NAME, null, values);
  }

  public JSONObject loadSessionMetrics() {
    smSize = queryRowBytes(SmTable.TABLE_NAME, SmTable.TIMESTAMP, SmTable.STATS);

    Cursor cursor = getReadableDatabase().query(
      false,
      SmTable.TABLE_NAME,
      new String[]{SmTable.TIMESTAMP, SmTable.STATS, SmTable._ID},
      null, null, null, null, null, null
    );

    try {
      smCount = cursor.getCount();

      JSONObject sessionStats = new JSONObject();
      // Capped by maxRetained; the break sits inside the try but still ends the loop once that
      // position is reached.
      int maxRetained = RemoteConfig.getInstance().maxRetained.get();
      while (cursor.moveToNext()) {
        try {
          if (cursor.getPosition() >= maxRetained) break;
          long timestamp = cursor.getLong(0);
          JSONObject sessions = new JSONObject(cursor.getString(1));
          sessionStats.put(timestamp + "-" + cursor.getLong(2), sessions);
        } catch (JSONException ignored) {
        }
      }
      return sessionStats;
    } finally {
      cursor.close();
    }
  }

  public void clearSessionMetrics() {
    getWritableDatabase().delete(SmTable.TABLE_NAME, null, null);
  }

  //=========
  // Metrics
  //=========

  public void insertMetrics(MetricBatch batch) {
    // One insert per entry, with no transaction around them; an entry's key is stored in the
    // TIMESTAMP column.
    for (MetricEntry entry: batch.entries) {
      ContentValues values = new ContentValues();
      values.put(MetricEntry.TIMESTAMP, entry.key);
      values.put(MetricEntry.PAYLOAD, entry.payload);
      values.put(MetricEntry.METRIC, entry.metric);
      getWritableDatabase().insert(MetricEntry.TABLE_NAME, null, values);
    }
  }

  public JSONObject loadMetrics() {
    miSize = queryRowBytes(MetricEntry.TABLE_NAME,
                           MetricEntry.TIMESTAMP,
                           MetricEntry.PAYLOAD,
                           MetricEntry.METRIC);

    Cursor cursor =  getReadableDatabase().query(
      false,
      MetricEntry.TABLE_NAME,
      new String[] {MetricEntry.TIMESTAMP, MetricEntry.PAYLOAD, MetricEntry.METRIC},
      null, null, null, null, null, null
    );

    try {
      miCount = cursor.getCount();

      JSONObject metricsObjs = new JSONObject();
      int maxEventSize = RemoteConfig.getInstance().maxInFlight.get();
      while (cursor.moveToNext()) {
        if (cursor.getPosition() >= maxEventSize) break;
        String timestamp = cursor.getString(0);
        String value = cursor.getString(1);
        int metric = cursor.getInt(2);
        try {
          JSONArray array = new JSONArray();
          array.put(value);
          array.put(metric);
          // Keyed only by the stored key string, so rows sharing a key collapse in the result and
          // the later one replaces the earlier.
          metricsObjs.put(timestamp, array);
        } catch (JSONException ignored) {
        }
      }
      return metricsObjs;
    } finally {
      cursor.close();
    }
  }

  public void clearMetrics() {
    getWritableDatabase().delete(MetricEntry.TABLE_NAME, null, null);
  }

  //======================
  // Metrics with Timing
  //======================

  public void insertMwt(StatusCode code, long wallTimeMs) {
    ContentValues values = new ContentValues();
    // Uses DeviceInfo.currentTimestamp() rather than seconds; loadMwt reads it back as a string
    // and uses it as the JSON key.
    values.put(MwtTable.TIMESTAMP, DeviceInfo.currentTimestamp());
    values.put(MwtTable.METRIC, code.getTag());
    values.put(MwtTable.WALL_TIME, wallTimeMs);
    getWritableDatabase().insert(MwtTable.TABLE_NAME, null, values);
  }

  public JSONObject loadMwt() {
    mwtSize = queryRowBytes(MwtTable.TABLE_NAME,
                            MwtTable.TIMESTAMP,
                            MwtTable.METRIC,
                            MwtTable.WALL_TIME);

    Cursor cursor = getReadableDatabase().query(
            false,
            MwtTable.TABLE_NAME,
            new String[] {MwtTable.TIMESTAMP, MwtTable.METRIC, MwtTable.WALL_TIME},
            null, null, null, null, null, null
    );

    try {
      mwtCount = cursor.getCount();

      JSONObject metricsObjs = new JSONObject();
      int maxEventSize = RemoteConfig.getInstance().maxQueueSize.get();
      while (cursor.moveToNext()) {
        // Capped by maxQueueSize; as in loadMetrics, rows with the same timestamp overwrite one
        // another in the result.
        if (cursor.getPosition() >= maxEventSize) break;
        String timestamp = cursor.getString(0);
        String value = cursor.getString(1);
        int walltime = cursor.getInt(2);
        try {
          JSONArray array = new JSONArray();
          array.put(value);
          array.put(walltime);
          metricsObjs.put(timestamp, array);
        } catch (JSONException ignored) {
        }
      }
      return metricsObjs;
    } finally {
      cursor.close();
    }
  }

  public void clearMwt() {
    getWritableDatabase().delete(MwtTable.TABLE_NAME, null, null);
  }

  public static void deleteDatabase(Context context) {
    // The open helper is closed before the file is removed; a failed delete is only logged and not
    // thrown.
    closeInstance();
    File file = context.getDatabasePath(DB_NAME);
    if (!file.delete()) {
      ErrorReporter.log(371, 372, file.getAbsolutePath());
    }
  }
}
