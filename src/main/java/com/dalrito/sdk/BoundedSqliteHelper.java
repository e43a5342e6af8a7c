package com.dalrito.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper whose database may not grow past the size given by a setting.
 */
public abstract class BoundedSqliteHelper extends SQLiteOpenHelper {

  private final LongSetting maxSizeBytes;

  protected BoundedSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                                int version, LongSetting maxSizeBytes) {
    super(context, name, factory, version);
    this.maxSizeBytes = maxSizeBytes;
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
    db.setMaximumSize(maxSizeBytes.get());
  }
}
