package com.dalrito.sdk.storage;

/**
 * A mutable int holder with no synchronization.
 */
public class Counter {

    private int count;

    public Counter() {
        count = 0;
    }

    public Counter(int initialValue) {
        count = initialValue;
    }

    public void increment() {
        // At Integer.MAX_VALUE this wraps to Integer.MIN_VALUE.
        ++count;
    }

    public int getCount() {
        return count;
    }
}
