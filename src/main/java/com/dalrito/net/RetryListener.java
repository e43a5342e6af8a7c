package com.dalrito.net;

public interface RetryListener {
    void onRetry(int retries);
}
