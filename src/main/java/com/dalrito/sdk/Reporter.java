package com.dalrito.sdk;

import com.dalrito.sdk.queue.ResponseHandler;

/**
 * Gives the handlers that deliver the queued payloads of each type.
 */
public interface Reporter {
    ResponseHandler createRequest(StatusCode type);
}
