package com.dalrito.sdk.queue;

import android.content.Context;
import android.os.Bundle;

import com.dalrito.sdk.AlarmScheduler;
import com.dalrito.sdk.LongSetting;
import com.dalrito.sdk.Reporter;
import com.dalrito.sdk.StatusCode;

/**
 * The base class of the background tasks run by the worker on their alarms.
 */
public abstract class BaseTask {

    protected final Context context;
    protected final StatusCode errorCode;
    protected final LongSetting retryDelay;

    protected BaseTask(Context c, StatusCode type, LongSetting d)
    {
        context = c;
        errorCode = type;
        retryDelay = d;
    }

    /**
     * Runs the task.
     *
     * @param reporter The reporter to use when constructing requests.
     * @param message The event data, if any.
     */
    public abstract void onEvent(Reporter reporter, Bundle message);

    /**
     * @return true, if the task has work left that keeps the worker running.
     */
    public boolean hasPending()
    {
        return false;
    }

    /**
     * Schedules the alarms of the task.
     */
    protected abstract void onStart();

    public void start()
    {
        onStart();
    }

    /**
     * Schedules the task again with the current value of its setting.
     */
    public void execute()
    {
        AlarmScheduler.cancelAlarm(context, errorCode);
        onStart();
    }

    public int getTag()
    {
        return errorCode.getCode();
    }

    public StatusCode getCode()
    {
        return errorCode;
    }
}
