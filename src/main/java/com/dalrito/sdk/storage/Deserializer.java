package com.dalrito.sdk.storage;

/**
 * A generic interface to implement a deserializing mechanism for user-defined queue items.
 */
public interface Deserializer {

    /**
     * Takes the stored string form; callers cast the returned Object themselves.
     */
    Object deserialize(String str);
}
