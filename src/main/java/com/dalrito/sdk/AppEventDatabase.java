/*
 * SQLite helper for queued app events, with one instance per DatabaseKind and each kind in its own
 * file. Events are stored as raw JSON strings. buildPayloads turns the whole table into
 * newline-separated text: a first line holding the os value, then one line per event enriched with
 * its row id and app and device fields. Callers can check hasEvents first and call clearEvents
 * after the text has been used.
 */
package com.dalrito.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.dalrito.sdk.storage.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEventDatabase extends BoundedSqliteHelper {

  //==============
  // Meta
  //==============

  private static SparseArray<AppEventDatabase> instances = new SparseArray<AppEventDatabase>();

  private static final int DB_VERSION = 3;

  private Context context;

  private AppEventDatabase(Context context, DatabaseKind kind) {
    super(context, kind.fileName, null, DB_VERSION, RemoteConfig.getInstance().memoryQuota);
    this.context = context;
  }

  /**
   * Instances are keyed by the enum's ordinal; the method is synchronized so concurrent callers
   * for one kind share a single helper.
   */
  public static synchronized AppEventDatabase getInstance(Context context, DatabaseKind kind) {
    AppEventDatabase instance = instances.get(kind.ordinal());
    if (instance == null) {
      instance = new AppEventDatabase(context, kind);
      instances.put(kind.ordinal(), instance);
    }
    return instance;
  }

  /**
   * Clearing the map after closing makes the next getInstance build a fresh helper.
   */
  public static synchronized void closeAll() {
    for (int i = 0; i < instances.size(); i++) {
      instances.valueAt(i).close();
    }
    instances.clear();
  }

  //============
  // App events
  //============

  public void insertEvent(String payload) {
    ContentValues values = new ContentValues();
    values.put(AppEventTable.PAYLOAD, payload);
    getWritableDatabase().insert(AppEventTable.TABLE_NAME, null, values);
  }

  public boolean hasEvents() {
    // The limit "1" fetches at most one id, enough to answer whether the table is empty.
    Cursor cursor = getReadableDatabase().query(AppEventTable.TABLE_NAME, new String[] {AppEventTable._ID}, null, null, null, null, null, "1");
    try {
      return cursor.moveToNext();
    } finally {
      cursor.close();
    }
  }

  /**
   * Returns null for an empty table. Two valid rows give "os\n{...}\n{...}"; a row whose payload
   * fails to parse is logged and left out.
   */
  public String buildPayloads(String appKey, String packageName, String deviceId, String os) {
    Cursor cursor = getReadableDatabase().query(
      false,
      AppEventTable.TABLE_NAME,
      new String[]{AppEventTable._ID, AppEventTable.PAYLOAD},
      null, null, null, null, null, null);

    try {
      if (cursor.getCount() == 0) {
        return null;
      }
      StringBuilder builder = new StringBuilder();
      builder.append(os).append('\n');

      String appVersion = "";
      try {
        // The version is read from the app's own package; if the lookup throws, an empty string is
        // sent.
        appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        // will not happen
      }

      while (cursor.moveToNext()) {
        long id = cursor.getLong(0);
        String payload = cursor.getString(1);

        try {
          JSONObject json = new JSONObject(payload);
          json.put("id", id);
          json.put("app_key", appKey);
          json.put("package", packageName);
          json.put("device_id", deviceId);
          json.put("app_ver", appVersion);
          payload = json.toString();
          builder.append(payload).append('\n');
        } catch (JSONException e) {
          ErrorReporter.log(310, e);
        }
      }
      // Removes the last '\n'; if every row failed to parse, this is the one after the os line,
      // leaving only the os value.
      builder.deleteCharAt(builder.length() - 1);
      return builder.toString();

    } finally {
      cursor.close();
    }
  }

  public void clearEvents() {
    getWritableDatabase().delete(AppEventTable.TABLE_NAME, null, null);
  }

  //==============
  // Meta
  //==============

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.beginTransaction();
    try {
      AppEventTable.createTable(db);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.beginTransaction();
    try {
      AppEventTable.upgradeTable(db, oldVersion, newVersion);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
