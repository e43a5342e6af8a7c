package com.dalrito.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.sdk.BoundedSqliteHelper;
import com.dalrito.sdk.DeviceInfo;
import com.dalrito.sdk.LongSetting;
import com.dalrito.sdk.util.AesCrypto;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

/**
 * A persistent FIFO queue based on an SQLite table.
 * Items are stored as the encoded bytes of their string form and turned back into
 * objects by a Deserializer.
 */
public class SqliteQueue extends BoundedSqliteHelper implements Queue {

    Deserializer deserializer;

    /**
     * Opens the SQLite database specified by databaseName.
     *
     * @param context - context within which to operate.
     * @param databaseName - name of the database file.
     * @param maxSizeBytes - the size setting passed to the underlying helper.
     * @param deserializer - a Deserializer implementation to convert queue items
     *                     serialized as Strings back to their original type.
     */
    public SqliteQueue(Context context, String databaseName, LongSetting maxSizeBytes, Deserializer deserializer) {
        super(context, databaseName, null, 1, maxSizeBytes);
        this.deserializer = deserializer;
        AesCrypto.init(context);
    }

    /**
     * Invoked by the SQLiteOpenHelper during creation of the database.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            QueueSchema.createTable(sqLiteDatabase);
            sqLiteDatabase.setTransactionSuccessful();
        }
        finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Invoked by the SQLiteOpenHelper when the database version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.beginTransaction();
        try {
            QueueSchema.upgradeTable(sqLiteDatabase, oldVersion, newVersion);
            sqLiteDatabase.setTransactionSuccessful();
        }
        finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Appends all of the elements in the specified collection to the end of this queue.
     */
    @Override
    public boolean addAll(Collection collection) {
        for (Object item : collection) {
            add(item);
        }
        return true;
    }

    /**
     * Deletes all rows from the queue.
     */
    @Override
    public void clear() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        sqLiteDatabase.delete(QueueSchema.TABLE, null, null);
    }

    /**
     * Not supported; always returns false.
     */
    @Override
    public boolean contains(Object object) {
        return false;
    }

    /**
     * Not supported; always returns false.
     */
    @Override
    public boolean containsAll(Collection collection) {
        return false;
    }

    /**
     * Returns true if the queue is empty.
     */
    @Override
    public boolean isEmpty() {
        if (size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new QueueIterator that traverses the whole queue.
     */
    public QueueIterator createCursorIterator() {
        return new QueueIterator(this, queryAll());
    }

    /**
     * Returns a new QueueIterator that traverses the whole queue.
     */
    @Override
    public Iterator iterator() {
        return createCursorIterator();
    }

    /**
     * Not supported.
     */
    @Override
    public boolean remove(Object object) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     */
    @Override
    public boolean removeAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     */
    @Override
    public boolean retainAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the number of elements in this queue.
     */
    @Override
    public int size() {
        Cursor queueCursor = queryAll();
        try {
            return queueCursor.getCount();
        }
        finally {
            queueCursor.close();
        }
    }

    /**
     * Returns an array containing all the elements of this queue.
     */
    @Override
    public Object[] toArray() {
        return toArray(new Object[] {});
    }

    /**
     * Returns an array containing all the elements of this queue whose runtime type is the same as
     * that of the specified array.
     * @param array - array to fill in with queue items if it is large enough.
     */
    @Override
    public Object[] toArray(Object[] array) {
        int size = size();
        if (array.length < size) {
            array = (Object[])Array.newInstance(array.getClass().getComponentType(), size);
        }
        int num = 0;
        for (Object object : this) {
            try {
                array[num++] = object;
            }
            catch (ClassCastException ex) {
                throw new ArrayStoreException();
            }
        }
        if (num < array.length) {
            array[num] = null;
        }
        return array;
    }

    /**
     * Appends the specified element to the tail of this queue.
     * This method differs from offer() only in that it throws an IllegalStateException if it
     * couldn't be inserted into the queue.
     *
     * @return true if the element was added to this queue.
     */
    @Override
    public boolean add(Object object) {
        if (offer(object)) {
            return true;
        }
        throw new IllegalStateException();
    }

    /**
     * Appends the specified element to the tail of this queue.
     *
     * @return true if the element was added to this queue, else false.
     */
    @Override
    public boolean offer(Object object) {
        ContentValues values = new ContentValues();
        values.put(QueueSchema.TIME, DeviceInfo.currentTimeSeconds());
        values.put(QueueSchema.DATA, AesCrypto.encrypt(object.toString().getBytes()));
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        if (sqLiteDatabase.insert(QueueSchema.TABLE, null, values) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Updates the row corresponding to the oldest entry.
     *
     * @return true if the entry was successfully updated, else false.
     */
    public boolean updateEntry(Object object) {
        ContentValues values = new ContentValues();
        values.put(QueueSchema.DATA, AesCrypto.encrypt(object.toString().getBytes()));
        Cursor cursor = queryOldest();
        if (cursor == null) {
            return false;
        }
        int id;
        try {
            id = cursor.getInt(0);
        }
        finally {
            cursor.close();
        }
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        long affected = sqLiteDatabase.update(QueueSchema.TABLE, values, ConditionBuilder.equalsSql(QueueSchema.ID, id), null);
        if (affected > 0) {
            return true;
        }
        return false;
    }

    /**
     * Removes the oldest row and returns corresponding deserialized object.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    @Override
    public Object remove() {
        Object object = poll();
        if (object != null) {
            return object;
        }
        throw new NoSuchElementException();
    }

    /**
     * Deletes the oldest row and returns corresponding deserialized object.
     *
     * @return the object corresponding to the oldest entry in this queue, or null if this queue is
     * empty or the entry could not be deserialized.
     */
    @Override
    public Object poll() {
        Cursor cursor = queryOldest();
        if (cursor != null) {
            int id;
            String data;
            try {
                id = cursor.getInt(0);
                byte[] rawData = cursor.getBlob(1);
                data = new String(AesCrypto.decrypt(rawData));
            }
            finally {
                cursor.close();
            }
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            sqLiteDatabase.delete(QueueSchema.TABLE, ConditionBuilder.equalsSql(QueueSchema.ID, id), null);
            try {
                return deserializer.deserialize(data);
            }
            catch (RuntimeException ex) {
                throw ex;
            }
            catch (Exception ex) {
                ErrorReporter.report(471, ex, 467);
            }
        }
        return null;
    }

    /**
     * Returns a deserialized object corresponding to the oldest row, but does NOT delete it.
     *
     * @throws NoSuchElementException if the queue is empty.
     */
    public Object element() {
        Object object = peek();
        if (object != null) {
            return object;
        }
        throw new NoSuchElementException();
    }

    /**
     * Returns the deserialized object corresponding to the oldest row in this queue, but does NOT
     * delete it.
     *
     * @return the object corresponding to the oldest entry in this queue, or null if this queue is
     * empty or the entry could not be deserialized.
     */
    public Object peek() {
        Cursor cursor = queryOldest();
        if (cursor != null) {
            try {
                byte[] rawData = cursor.getBlob(1);
                String data = new String(AesCrypto.decrypt(rawData));
                try {
                    return deserializer.deserialize(data);
                }
                catch (RuntimeException ex) {
                    throw ex;
                }
                catch (Exception ex) {
                    ErrorReporter.report(471, ex, 467);
                }
            }
            finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Attempts to retrieve the oldest row.
     * The caller is responsible for closing the Cursor.
     *
     * @return an open cursor pointing to the first entry in the queue,
     * or null if the queue is empty.
     */
    private Cursor queryOldest() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        Cursor queueCursor = sqLiteDatabase.query(false, QueueSchema.TABLE, new String[] { QueueSchema.ID,
                QueueSchema.DATA }, null, null, null, null, QueueSchema.TIME + ", " + QueueSchema.ID, "1");
        if (queueCursor.moveToNext()) {
            return queueCursor;
        }
        else {
            queueCursor.close();
            return null;
        }
    }

    /**
     * Executes a query on the queue which returns the IDs and data of all of its rows.
     * The caller is responsible for closing the Cursor.
     *
     * @return an open cursor pointing to the whole queue.
     */
    private Cursor queryAll() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        return sqLiteDatabase.query(false, QueueSchema.TABLE, new String[] { QueueSchema.ID, QueueSchema.DATA },
                null, null, null, null, null, null);
    }
}
