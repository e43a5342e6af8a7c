/*
 * Holds one queued payload with its status type, retry count and current delay, and round-trips it
 * through a JSON string. toString writes the keys t, d, r and i, and the String constructor reads
 * the same keys back, so the two must change together.
 */
package com.dalrito.sdk.queue;

import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.Reporter;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry in the retry queue used by processors that implement a retry rule.
 *
 * @see RetryQueue
 */
public class QueuedRequest
{
    final StatusCode type;
    final String data;

    int retryCount;
    int delay;

    QueuedRequest(StatusCode type, String data, int delay)
    {
        this.type = type;
        this.data = data;
        retryCount = 0;
        this.delay = delay;
    }

    @Override
    public String toString()
    {
        JSONObject json = new JSONObject();

        try {
            json.put("t", type.getCode());
            json.put("d", data);
            json.put("r", retryCount);
            json.put("i", delay);
        } catch(JSONException e) {
            throw new IllegalArgumentException(e);
        }

        return json.toString();
    }

    /**
     * Reads the string written by toString; a missing key throws JSONException.
     */
    public QueuedRequest(String data)
            throws JSONException
    {
        JSONObject json = new JSONObject(data);
        this.type = StatusCode.fromCode(json.getInt("t"));
        this.data = json.getString("d");
        this.retryCount = json.getInt("r");
        this.delay = json.getInt("i");
    }

    ResponseHandler resolveDelivery(Reporter reporter)
    {
        return reporter.createRequest(type);
    }

    void backOff()
    {
        retryCount++;
        Random r = new Random();
        // Doubles the delay and adds jitter below the old delay, so 1000 becomes 2000 to 2999; a
        // zero delay stays zero, since nextInt needs a positive bound.
        delay = (delay * 2) + (delay > 0 ? r.nextInt(delay) : 0);
    }
}
