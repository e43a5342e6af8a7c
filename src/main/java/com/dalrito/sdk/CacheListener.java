package com.dalrito.sdk;

public interface CacheListener {
    void onEntryAdded(String cache, String tag);

    void onEntryRemoved(String cache, String tag);
}
