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
    protected final StatusCode code;
    protected final LongSetting retryDelay;

    protected BaseTask(Context c, StatusCode type, LongSetting interval)
    {
        context = c;
        code = type;
        retryDelay = interval;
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
        AlarmScheduler.cancelAlarm(context, code);
        onStart();
    }

    public int getTag()
    {
        return code.getCode();
    }

    public StatusCode getCode()
    {
        return code;
    }
}
