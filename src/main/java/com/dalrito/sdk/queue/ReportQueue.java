package com.dalrito.sdk.queue;

import android.content.Context;

import com.dalrito.net.HttpClient;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.storage.Deserializer;
import com.dalrito.sdk.storage.SqliteQueue;

import lombok.SneakyThrows;

/**
 * The queue of payloads waiting for delivery to the server, kept in rq.db.
 */
public class ReportQueue extends RetryQueue {

    static final Deserializer DESERIALIZER = new Deserializer() {
        @Override
        @SneakyThrows
        public Object deserialize(String str) {
            return new QueuedRequest(str);
        }
    };

    public ReportQueue(Context c, HttpClient client)
    {
        super(c, StatusCode.REPORT_QUEUE, client, openQueue(c));
    }

    static SqliteQueue openQueue(Context c)
    {
        return new SqliteQueue(c, "rq.db", RemoteConfig.getInstance().diskQuota, DESERIALIZER);
    }
}
