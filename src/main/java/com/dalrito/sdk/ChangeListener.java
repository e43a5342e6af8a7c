package com.dalrito.sdk;

public interface ChangeListener {
    void onChange();
}
