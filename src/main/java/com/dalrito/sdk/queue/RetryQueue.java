package com.dalrito.sdk.queue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.dalrito.net.HttpClient;
import com.dalrito.net.HttpStatusException;
import com.dalrito.sdk.AlarmScheduler;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.Reporter;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.storage.ErrorReporter;
import com.dalrito.sdk.storage.SqliteQueue;

import java.io.IOException;
import java.net.SocketException;

/**
 * A task that delivers persisted payloads from a queue. If delivery fails with a
 * network error, the entry is kept and retried later with a growing delay.
 */
public abstract class RetryQueue extends BaseTask {

    private HttpClient client;
    private SqliteQueue queue;

    /**
     * Constructs a new task.
     *
     * @param c The application context to work in.
     * @param type The type of error being processed.
     * @param client The client handed to the response handlers.
     * @param queue The send queue to use.
     */
    protected RetryQueue(
            Context c,
            StatusCode type,
            HttpClient client,
            SqliteQueue queue)
    {
        super(c, type, RemoteConfig.getInstance().retryDelayMs);
        this.client = client;
        this.queue = queue;
    }

    /**
     * Adds a new payload to the applicable retry queue.
     *
     * @param type The type of error being processed.
     * @param payload The payload to add to the active retry queue.
     * @param period The delay before the queue is processed, if no alarm is set yet.
     */
    public void enqueue(StatusCode type, String payload, long period)
    {
        QueuedRequest entry = new QueuedRequest(type, payload, retryDelay.get().intValue());
        queue.add(entry);
        scheduleAlarm(period);
    }

    public void enqueue(StatusCode type, String payload)
    {
        enqueue(type, payload, 0);
    }

    /**
     * @return true, if this queue has unsent entries, otherwise false.
     */
    @Override
    public boolean hasPending()
    {
        return !queue.isEmpty();
    }

    /**
     * Delivers any pending messages found in the persistent object queue.
     *
     * Items are removed from the queue on successful delivery, or a permanent failure.
     * Processing stops after a permanent failure.
     */
    @Override
    public void onEvent(Reporter reporter, Bundle message)
    {
        Integer maxRetries = RemoteConfig.getInstance().maxRetries.get();
        boolean failed = false;
        ResponseHandler handler = null;

        for (QueuedRequest entry = (QueuedRequest) queue.peek(); entry != null; entry = (QueuedRequest) queue.peek()) {
            try {
                if (hasInternetPermission()) {
                    handler = entry.resolveDelivery(reporter);
                    requireNetwork();
                    handler.handleResponse(reporter, client, entry.data);

                    if (entry.retryCount > 0) {
                        ErrorReporter.report(
                            getTag(),
                            232,
                            entry.retryCount);
                    }
                } else {
                    ErrorReporter.report(getTag(), 477);
                }
            } catch(HttpStatusException e) {
                ErrorReporter.report(getTag(), 43, e.getMessage());
                failed = true;
            } catch(IOException e) {
                if (entry.retryCount < maxRetries) {
                    AlarmScheduler.scheduleOnce(context, code, entry.delay);
                    entry.backOff();
                    queue.updateEntry(entry);
                    return;
                }

                ErrorReporter.report(getTag(), e, 46);
                failed = true;
            }

            queue.poll();

            if (failed) {
                handler.handleFailure(this, entry.data);
                break;
            }
        }
    }

    @Override
    protected void onStart()
    {
        scheduleAlarm(0);
    }

    private void scheduleAlarm(long period)
    {
        if (!AlarmScheduler.hasStoredState(context, code)) {
            AlarmScheduler.scheduleOnce(context, code, period);
        }
    }

    private boolean hasInternetPermission()
    {
        PackageManager pm = context.getPackageManager();
        String name = context.getPackageName();

        return pm.checkPermission(Manifest.permission.INTERNET, name) ==
                PackageManager.PERMISSION_GRANTED;
    }

    private void requireNetwork()
            throws SocketException
    {
        PackageManager pm = context.getPackageManager();
        String name = context.getPackageName();

        //Lack of ACCESS_NETWORK_STATE is not catastrophic.
        //Therefore, we can let the request procede as normal.
        if (pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, name) !=
                PackageManager.PERMISSION_GRANTED)
        {
            return;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connection = cm.getActiveNetworkInfo();

        //No connected network: treated like a failed request.
        if (connection == null || !connection.isConnected()) {
            throw new SocketException();
        }
    }
}
