package com.dalrito.sdk.queue;

import android.app.AlarmManager;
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
    private int alarmType;

    /**
     * Constructs a new listener task for the given error type.
     *
     * @param c The context to start the listener in.
     * @param type The type of StatusCode to register.
     * @param interval The LongSetting to use to drive the task.
     * @param execute Set to true to schedule the first run without delay.
     * @param subscribe Set to true to subscribe to LongSetting changes.
     * @param wakeUp Set to true to wake the device for the alarms.
     */
    public ListenerTask(
            Context c,
            StatusCode type,
            LongSetting interval,
            boolean execute,
            boolean subscribe,
            boolean wakeUp)
    {
        super(c, type, interval);

        if (subscribe) {
            interval.addListener(this);
        }

        immediate = execute;
        alarmType = wakeUp ? AlarmManager.ELAPSED_REALTIME_WAKEUP : AlarmManager.ELAPSED_REALTIME;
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
            AlarmScheduler.scheduleRepeating(context, code, period, period, alarmType);
        } else {
            AlarmScheduler.scheduleRepeating(context, code, 0, period, alarmType);
        }
    }
}
