package com.dalrito.sdk.storage;

import android.database.Cursor;

import com.dalrito.sdk.util.AesCrypto;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over a queue of items represented by a Cursor retrieved from an sqlite table.
 */
class QueueIterator implements Iterator {

    final SqliteQueue queue;
    private Cursor cursor;

    /**
     * Initializes QueueIterator.
     *
     * @param queue - the queue whose items are iterated.
     * @param cursor - a valid Cursor pointing to the queue.
     */
    public QueueIterator(SqliteQueue queue, Cursor cursor) {
        this.queue = queue;
        this.cursor = cursor;
    }

    /**
     * Returns true if the cursor is not positioned on or after the last row.
     */
    @Override
    public boolean hasNext() {
        return cursor.getPosition() < cursor.getCount() - 1;
    }

    /**
     * Returns the next item in the queue as it was at the time of retrieval of the Cursor.
     * Items that cannot be deserialized are skipped.
     */
    @Override
    public Object next() {
        while (cursor.moveToNext()) {
            byte[] rawData = cursor.getBlob(1);
            String data = new String(AesCrypto.decrypt(rawData));
            if (cursor.isLast()) {
                cursor.close();
            }
            try {
                return queue.deserializer.deserialize(data);
            }
            catch (RuntimeException ex) {
                throw ex;
            }
            catch (Exception ex) {
                ErrorReporter.report(471, ex, 467);
            }
        }
        throw new NoSuchElementException();
    }

    /**
     * Unsupported method defined in the Iterator interface.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void finalize() throws Throwable {
        cursor.close();
        super.finalize();
    }
}
