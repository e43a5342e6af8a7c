package com.dalrito.sdk.queue;

import android.content.Context;
import android.os.Bundle;

import com.dalrito.sdk.AlarmScheduler;
import com.dalrito.sdk.ChangeListener;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.LongSetting;
import com.dalrito.sdk.Reporter;

/**
 * The base class for repeating background tasks. Subclasses handle events
 * from the AlarmScheduler; a change of the driving setting runs the task.
 */
public abstract class ListenerTask extends BaseTask implements ChangeListener {

    private boolean immediate;
    private int backoffFactor;

    /**
     * Constructs a new listener task for the given error type.
     *
     * @param c The context to start the listener in.
     * @param type The type of StatusCode to register.
     * @param d The LongSetting to use to drive the task.
     * @param execute Set to true to schedule the first run without delay.
     * @param subscribe Set to true to subscribe to LongSetting changes.
     * @param short_backoff Set to true to use short back off.
     */
    public ListenerTask(
            Context c,
            StatusCode type,
            LongSetting d,
            boolean execute,
            boolean subscribe,
            boolean short_backoff)
    {
        super(c, type, d);

        if (subscribe) {
            d.addListener(this);
        }

        immediate = execute;
        backoffFactor = short_backoff ? 2 : 3;
    }

    /**
     * The AlarmScheduler callback event handler.
     *
     * @param reporter The reporter to use when constructing requests.
     * @param message The event data, if any.
     */
    @Override
    public void onEvent(Reporter reporter, Bundle message) {
        handleEvent(reporter, message);
    }

    /**
     * The ChangeListener callback event handler.
     */
    @Override
    public void onChange() {
        execute();
    }

    /**
     * Event handler for AlarmScheduler events.
     *
     * @param reporter The reporter to use when resolving requests.
     * @param message The event data, if any.
     */
    public abstract void handleEvent(Reporter reporter, Bundle message);

    @Override
    protected void onStart()
    {
        long period = retryDelay.get();

        if (!immediate) {
            AlarmScheduler.scheduleRepeating(context, errorCode, period, period, backoffFactor);
        } else {
            AlarmScheduler.scheduleRepeating(context, errorCode, 0, period, backoffFactor);
        }
    }
}
