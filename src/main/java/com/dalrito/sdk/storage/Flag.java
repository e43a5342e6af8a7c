package com.dalrito.sdk.storage;

/**
 * A mutable boolean holder with no synchronization.
 */
public class Flag {

    private boolean value;

    public Flag(boolean initialValue) {
        value = initialValue;
    }

    public void setValue(boolean newValue) {
        value = newValue;
    }

    public boolean getValue() {
        return value;
    }
}
