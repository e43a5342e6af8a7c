package com.dalrito.sdk.deferred;

import android.database.sqlite.SQLiteDatabase;

/**
 * <p>The table <code>PM</code> storing all pending
 * triggers, along with additional data necessary for the proper functioning
 * of the pending trigger queue. Contains the columns
 * <code>di</code> for the receiver id,
 * <code>mc</code> for the trigger code,
 * <code>mt</code> for the trigger execution time,
 * <code>mct</code> for the trigger check time, and
 * <code>mtd</code> for the delay with which the trigger has been scheduled.</p>
 * 
 * <pre>CREATE TABLE PM (
 *     _id INTEGER PRIMARY KEY AUTOINCREMENT,
 *     di INTEGER NOT NULL,
 *     mc INTEGER NOT NULL,
 *     mt INTEGER NOT NULL,
 *     mct INTEGER NOT NULL,
 *     mtd INTEGER NOT NULL);
 * 
 * CREATE INDEX PM_di_idx ON PM(di);</pre>
 * 
 * <p>See {@link PendingStore} for the precise definition of the columns.</p>
 */
public final class PendingTable {

	public static final String TABLE = "PM";
	
	public static final String COL_ID = "_id";
	
	public static final String COL_DI = "di";

	public static final String COL_MC = "mc";
	public static final String COL_MT = "mt";
	public static final String COL_MCT = "mct";
	public static final String COL_MTD = "mtd";
	
	
	public static void create(SQLiteDatabase database) {
		
		database.execSQL(new StringBuilder()
			.append("CREATE TABLE ").append(TABLE).append(" (")
			.append(COL_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append(COL_DI).append(" INTEGER NOT NULL, ")
			.append(COL_MC).append(" INTEGER NOT NULL, ")
			.append(COL_MT).append(" INTEGER NOT NULL, ")
			.append(COL_MCT).append(" INTEGER NOT NULL, ")
			.append(COL_MTD).append(" INTEGER NOT NULL);").toString());
		createIndex(database, COL_DI);
	}

	public static void upgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	private static void createIndex(SQLiteDatabase database, String column) {
		
		database.execSQL(new StringBuilder()
			.append("CREATE INDEX ").append(TABLE).append('_').append(column).append("_idx ON ")
			.append(TABLE).append("(").append(column).append(");").toString());
	}

}
