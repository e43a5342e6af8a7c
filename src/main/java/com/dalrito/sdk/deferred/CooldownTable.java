package com.dalrito.sdk.deferred;

import android.database.sqlite.SQLiteDatabase;

/**
 * <p>The table <code>CM</code> storing counter
 * data. Contains the columns
 * <code>di</code> for the receiver id,
 * <code>cm</code> for the counter value.</p>
 * 
 * <pre>CREATE TABLE CM (
 *     di INTEGER PRIMARY KEY,
 *     cm INTEGER NOT NULL);</pre>
 * 
 * <p>See {@link PendingStore} for the precise definition of the columns.</p>
 */
public final class CooldownTable {

	public static final String TABLE = "CM";
	
	public static final String COL_DI = "di";
	public static final String COL_CM = "cm";
	
	
	public static void create(SQLiteDatabase database) {
		
		database.execSQL(new StringBuilder()
			.append("CREATE TABLE ").append(TABLE).append(" (")
			.append(COL_DI).append(" INTEGER PRIMARY KEY, ")
			.append(COL_CM).append(" INTEGER NOT NULL);").toString());
	}

	public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
	
}
