package com.dalrito.sdk.deferred;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.storage.ConditionBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>The database storing the data for deferred execution - a queue <code>PM</code> for pending
 * triggers, and a table <code>CM</code> for counter values. The SQL statements that define the
 * tables themselves reside in the respective <code>*Table</code> classes.</p>
 * 
 * <p>The triggers are queued per receiver along with their {@link StatusCode code}, execution
 * time, check time and scheduling delay.</p>
 * 
 * <p>The counter of a receiver holds the {@link android.os.SystemClock#elapsedRealtime() real-time}
 * at which its condition started to hold, or <code>-2</code> while the receiver waits for
 * the condition.</p>
 */
public class PendingStore extends SQLiteOpenHelper {

	private static PendingStore instance = null;
	
	
	private PendingStore(final Context context) {
		
		super(context, "pd.db", null, 1);
	}
	
	public static PendingStore getInstance(final Context context) {
		
		if (instance == null)
			instance = new PendingStore(context);
		return instance;
	}

	public static void closeInstance() {
		
		if (instance != null)
			instance.close();
	}
	
	/**
	 * Check whether any triggers are pending for a receiver.
	 * @param receiverId The pending receiver identifier.
	 * @return <code>true</code> if any triggers are pending for the receiver,
	 * 		<code>false</code> otherwise.
	 */
	public boolean hasPending(int receiverId) {
		
		return exists(PendingTable.COL_DI, receiverId);
	}

	/**
	 * Retrieve the earliest execution time of all triggers remaining in the queue
	 * for a receiver.
	 * @param receiverId The pending receiver identifier.
	 * @return The earliest execution time of all triggers remaining in the queue if
	 * 		any exist, <code>-1</code> otherwise.
	 */
	public long getEarliestTime(int receiverId) {
		
		return minOf(receiverId, PendingTable.COL_MT, -1L);
	}
	
	/**
	 * Retrieve the earliest check time of all triggers remaining in the queue
	 * for a receiver.
	 * @param receiverId The pending receiver identifier.
	 * @return The earliest check time of all triggers remaining in the queue if
	 *  	any exist, <code>-1</code> otherwise.
	 */
	public long getEarliestCheckTime(int receiverId) {
		
		return minOf(receiverId, PendingTable.COL_MCT, -1L);
	}
	
	/**
	 * Retrieve all pending triggers for a receiver with check times
	 * earlier than or equal to a specified value. The triggers are returned
	 * as a {@link List} of {@link PendingEntry}s.
	 * @param receiverId The pending receiver identifier.
	 * @param checkTime The upper bound of the check time of the returned triggers.
	 * @return The list of {@link PendingEntry}s.
	 */
	public List getPendingByCheckTime(int receiverId, long checkTime) {
		
		return queryEntries(ConditionBuilder.newBuilder().equalsInt(PendingTable.COL_DI, receiverId)
				.and().lessOrEqual(PendingTable.COL_MCT, checkTime));
	}
	
	/**
	 * Retrieve all pending triggers for a receiver with scheduled execution times
	 * earlier than or equal to a specified value. The triggers are returned
	 * as a {@link List} of {@link PendingEntry}s.
	 * @param receiverId The pending receiver identifier.
	 * @param time The upper bound of the execution time of the returned triggers.
	 * @return The list of {@link PendingEntry}s.
	 */
	public List getPendingByTime(int receiverId, long time) {
		
		return queryEntries(ConditionBuilder.newBuilder().equalsInt(PendingTable.COL_DI, receiverId)
				.and().lessOrEqual(PendingTable.COL_MT, time));
	}
	
	/**
	 * Retrieve all pending triggers for a receiver. The triggers are returned
	 * as a {@link List} of {@link PendingEntry}s.
	 * @param receiverId The pending receiver identifier.
	 * @return The list of {@link PendingEntry}s.
	 */
	public List getAllPending(int receiverId) {
	
		return queryEntries(ConditionBuilder.newBuilder().equalsInt(PendingTable.COL_DI, receiverId));
	}
	
	/**
	 * Remove a pending trigger from the queue.
	 * @param entry The trigger to remove.
	 */
	public void remove(PendingEntry entry) {
		
		final String condition = ConditionBuilder.equalsSql(
				PendingTable.COL_ID, entry.getId());
		getWritableDatabase().delete(PendingTable.TABLE, condition, null);
	}
	
	/**
	 * Insert a pending trigger into the queue.
	 * @param receiverId The pending receiver identifier.
	 * @param trigger The trigger code.
	 * @param time The scheduled action execution time.
	 * @param checkTime The check time.
	 * @param baseTime The delay with which the trigger has been scheduled.
	 */
	public void insert(int receiverId, StatusCode trigger, long time, long checkTime, long baseTime) {
	
		final ContentValues values = new ContentValues();
		values.put(PendingTable.COL_DI, receiverId);
		values.put(PendingTable.COL_MC, trigger.getCode());
		values.put(PendingTable.COL_MT, time);
		values.put(PendingTable.COL_MCT, checkTime);
		values.put(PendingTable.COL_MTD, baseTime);
		getWritableDatabase().insert(PendingTable.TABLE, null, values);
	}

	/**
	 * Increment the execution times of all pending triggers for a receiver by a value.
	 * @param receiverId The pending receiver identifier.
	 * @param time The increment value.
	 */
	public void advanceTime(int receiverId, long time) {
	
		final StringBuilder builder = new StringBuilder();
		builder.append("UPDATE ").append(PendingTable.TABLE).append(" SET ")
				.append(PendingTable.COL_MT).append('=').append(PendingTable.COL_MT)
				.append('+').append(time).append(" WHERE ")
				.append(PendingTable.COL_DI).append('=').append(receiverId);
		getWritableDatabase().execSQL(builder.toString());
	}

	/**
	 * Check if any triggers for a particular trigger exist for a receiver.
	 * @param receiverId The pending receiver identifier.
	 * @param trigger The trigger to check for.
	 * @return <code>true</code> if any triggers with the trigger
	 * 		code exist for the receiver, <code>false</code> otherwise.
	 */
	public boolean hasTrigger(int receiverId, StatusCode trigger) {
		
		final ConditionBuilder where = ConditionBuilder.newBuilder()
				.equalsInt(PendingTable.COL_DI, receiverId)
				.and().equalsInt(PendingTable.COL_MC, trigger.getCode());
		final Cursor c = getReadableDatabase().query(false, PendingTable.TABLE, new String [] { PendingTable.COL_ID },
				where.toString(), null, null, null, null, "1");
		try {
			return c.moveToNext();
		} finally {
			c.close();
		}
	}

	/**
	 * Check if any triggers for a particular trigger exist, regardless
	 * of the receiver.
	 * @param trigger The trigger to check for.
	 * @return <code>true</code> if any triggers with the trigger code exist,
	 * 		<code>false</code> otherwise.
	 */
	public boolean hasTriggerType(StatusCode trigger) {
		
		return exists(PendingTable.COL_MC, trigger.getCode());
	}

	/**
	 * Assign a value to a receiver's counter.
	 * @param receiverId The receiver identifier.
	 * @param value The counter value.
	 */
	public void setCounter(int receiverId, long value) {
	
		final ContentValues values = new ContentValues();
		values.put(CooldownTable.COL_DI, receiverId);
		values.put(CooldownTable.COL_CM, value);
		getWritableDatabase().insertWithOnConflict(CooldownTable.TABLE,
				null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/**
	 * Clear the counter for a receiver.
	 * @param receiverId The receiver identifier.
	 */
	public void clearCounter(int receiverId) {
	
		final String condition = ConditionBuilder.equalsSql(CooldownTable.COL_DI, receiverId);
		getWritableDatabase().delete(CooldownTable.TABLE, condition, null);
	}

	/**
	 * Retrieve the value of the counter for a receiver.
	 * @param receiverId The receiver identifier.
	 * @return The counter value if it has been assigned for the receiver,
	 * 		<code>-1</code> otherwise.
	 */
	public long getCounter(int receiverId) {
		
		final Cursor c = getReadableDatabase().query(false, CooldownTable.TABLE, new String [] { CooldownTable.COL_CM },
				ConditionBuilder.equalsSql(CooldownTable.COL_DI, receiverId), null, null, null, null, null);
		try {
			if (c.moveToNext())
				return c.getLong(0);
			return -1L;
		} finally {
			c.close();
		}
	}
	
	/**
	 * Clears all data from the store.
	 */
	public void clearAll() {
		
		final SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			database.delete(PendingTable.TABLE, null, null);
			database.delete(CooldownTable.TABLE, null, null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
	
		database.beginTransaction();
		try {
			PendingTable.create(database);
			CooldownTable.create(database);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	
		database.beginTransaction();
		try {
			PendingTable.upgrade(database, oldVersion, newVersion);
			CooldownTable.upgrade(database, oldVersion, newVersion);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Run a query for the pending receiver and build a {@link List} out of it.
	 * @param where The selection condition.
	 * @return The {@link List} of {@link PendingEntry}s.
	 */
	private List queryEntries(ConditionBuilder where) {
	
		final Cursor c = getReadableDatabase().query(false, PendingTable.TABLE, new String [] {
				PendingTable.COL_ID, PendingTable.COL_MC, PendingTable.COL_MT, PendingTable.COL_MCT,
				PendingTable.COL_MTD }, where.toString(), null, null, null, null, null);
		try {
			final List result = new ArrayList();
			while (c.moveToNext())
				result.add(new PendingEntry(c.getInt(0), c.getInt(1), c.getLong(2), c.getLong(3), c.getLong(4)));
			return result;
		} finally {
			c.close();
		}
	}
	
	/**
	 * Retrieve the minimum value of a column among the triggers in the queue for a receiver.
	 * @param receiverId The pending receiver identifier.
	 * @param column The column.
	 * @param defaultValue The default value to return if there are
	 * 		no triggers in the queue for the receiver.
	 * @return The minimum value of the column among the triggers in the queue
	 * 		if any exist, <code>defaultValue</code> otherwise.
	 */
	private long minOf(int receiverId, String column, long defaultValue) {
	
		final Cursor c = getReadableDatabase().query(false, PendingTable.TABLE,
				new String [] { "MIN(" + column + ")" },
				ConditionBuilder.equalsSql(PendingTable.COL_DI, receiverId),
				null, null, null, null, null);
		try {
			c.moveToNext();
			if (!c.isNull(0))
				return c.getLong(0);
			return defaultValue;
		} finally {
			c.close();
		}
	}

	private boolean exists(String column, int value) {
	
		final Cursor c = getReadableDatabase().query(false, PendingTable.TABLE, new String [] { PendingTable.COL_ID },
				ConditionBuilder.equalsSql(column, value), null, null, null, null, "1");
		try {
			return c.moveToNext();
		} finally {
			c.close();
		}
	}
	
}
