package com.dalrito.sdk.queue;

import com.dalrito.net.HttpClient;
import com.dalrito.net.HttpStatusException;
import com.dalrito.sdk.Reporter;

import java.io.IOException;

/**
 * Delivers a queued payload to the server.
 */
public interface ResponseHandler {

    void handleResponse(Reporter reporter, HttpClient client, String data)
            throws HttpStatusException, IOException;

    /**
     * Called when the payload was refused for good; it has been removed from the queue.
     */
    void handleFailure(RetryQueue queue, String data);
}
