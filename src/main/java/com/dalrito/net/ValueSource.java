package com.dalrito.net;

public interface ValueSource {
    Object get();
}
