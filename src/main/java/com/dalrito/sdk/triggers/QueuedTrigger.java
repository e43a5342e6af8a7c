package com.dalrito.sdk.triggers;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.dalrito.sdk.AlarmScheduler;
import com.dalrito.sdk.AnalyticsDatabase;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.LongSetting;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.storage.Logger;

import java.util.Iterator;

public abstract class QueuedTrigger extends BroadcastTrigger
{
    public QueuedTrigger(Context context, TriggerListener listener,
            StatusCode startType, StatusCode stopType, StatusCode triggerType,
            LongSetting delay)
    {
        super(context, listener, startType, stopType, triggerType, delay);
    }

    @Override
    public void onStateChanged(boolean satisfied, long multiple)
    {
        EventDatabase eventDb = EventDatabase.getInstance(context);

        // If there are no items waiting, just exit.
        if (!eventDb.hasEntries(startTypeId)) return;

        // Skip while the trigger alarm is pending.
        if (AlarmScheduler.hasStoredState(context, triggerType)) return;

        if (!satisfied) {
            AlarmScheduler.cancelAlarm(context, startType);
            AlarmScheduler.cancelAlarm(context, stopType);
        }

        boolean okToDispatch = isConditionMet();

        if (okToDispatch) okToDispatch = dispatchAll();

        /* Failed to release, something went wrong.
         * Schedule alarm for the next MWT.
         */
        if (!okToDispatch) {
            eventDb.clearCountdown(startTypeId);

            if (satisfied) eventDb.addToTime(startTypeId, SystemClock.elapsedRealtime() - multiple);

            if (dispatchReady()) resetAndRegister();
        }
    }

    @Override
    public void handleIntent(Intent intent)
    {
        EventDatabase eventDb = EventDatabase.getInstance(context);

        long countdown = eventDb.getCountdown(startTypeId);

        // No timers waiting.
        if (countdown == -1) return;

        boolean running = (countdown != -2);

        if (filterIntent(running, intent)) {
            if (!running) {
                long minSeconds = eventDb.getMinCountdown(startTypeId);

                // No more timers waiting.
                if (minSeconds == -1) {
                    AlarmScheduler.cancelAlarm(context, startType);
                    cancelAndClear();
                } else {
                    // Mark the countdown start and schedule the stop alarm.
                    long next = SystemClock.elapsedRealtime();

                    eventDb.saveCountdown(startTypeId, next);

                    AlarmScheduler.scheduleOnce(context, stopType, minSeconds);
                }
            }
        } else {
            if (running) {
                pause();
            }
        }
    }

    @Override
    public boolean handleTrigger(StatusCode triggerType)
    {
        if (super.handleTrigger(triggerType)) return true;

        if (triggerType == startType) {
            onStopAlarm();

            return true;

        } else if (triggerType == stopType) {
            dispatchDue();

            return true;
        }

        return false;
    }

    public void enqueue(StatusCode type, long timeDelta, long countdown)
    {
        if ((isConditionMet())
                && (listener.handleEvent(type, true))) {
            AnalyticsDatabase analytics =
                AnalyticsDatabase.getInstance(context);

            analytics.insertMwt(type, 0L);
        } else {
            EventDatabase eventDb = EventDatabase.getInstance(context);

            long time = SystemClock.elapsedRealtime() + timeDelta;

            long earliest = eventDb.getMinTime(startTypeId);

            if (RemoteConfig.getInstance().triggerMode.getValue() != EXPECTED_ON_STATE) countdown = 0;

            eventDb.insertEntry(startTypeId, type, time, countdown, timeDelta);

            if (earliest == -1) {
                AlarmScheduler.scheduleOnce(context, startType, timeDelta);

                resetAndRegister();

            } else if (time < earliest) {
                AlarmScheduler.scheduleOnce(context, startType, timeDelta);
            }
        }
    }

    protected abstract boolean filterIntent(boolean cntdFired, Intent intent);


    // Dispatches entries whose countdown has elapsed, reschedules.
    private void dispatchDue()
    {
        EventDatabase eventDb = EventDatabase.getInstance(context);

        long countdown = eventDb.getCountdown(startTypeId);

        // Countdown paused or not set.
        if (countdown == -2) return;
        if (countdown == -1) return;

        AnalyticsDatabase analytics = AnalyticsDatabase.getInstance(context);

        long time = SystemClock.elapsedRealtime() - countdown;

        Iterator it = eventDb.getEntriesByCountdown(startTypeId, time).iterator();

        while (it.hasNext()) {
            PendingEntry entry = (PendingEntry) it.next();

            StatusCode type = entry.getType();

            Logger.log(getSourceId(), 7, type.getTag());

            if (listener.handleEvent(type, true)) {
                analytics.insertMwt(type, entry.getRemainingSeconds());

                eventDb.removeEntry(entry);
            } else {
                pause();

                return;
            }
        }

        long remTime = eventDb.getMinCountdown(startTypeId);

        if (remTime == -1) {
            cancelAndClear();
            AlarmScheduler.cancelAlarm(context, startType);
        } else {
            AlarmScheduler.scheduleOnce(context, stopType, remTime - time);
        }
    }

    private void onStopAlarm()
    {
        if (dispatchReady()) return;

        cancelAndClear();

        AlarmScheduler.cancelAlarm(context, stopType);
    }

    /* Dispatches any items with timers that have fired.
     * Reschedules alarm for the next MWT or exits, if there are none left.
     */
    private boolean dispatchReady()
    {
        EventDatabase eventDb = EventDatabase.getInstance(context);

        AnalyticsDatabase analytics = AnalyticsDatabase.getInstance(context);

        long now = SystemClock.elapsedRealtime();

        Iterator it = eventDb.getEntriesByTime(startTypeId, now).iterator();

        while (it.hasNext()) {
            PendingEntry entry = (PendingEntry) it.next();

            StatusCode type = entry.getType();

            Logger.log(getSourceId(), 8, type.getTag());

            analytics.insertMwt(type, entry.getRemainingSeconds());

            listener.handleEvent(type, false);

            eventDb.removeEntry(entry);
        }

        long remTime = eventDb.getMinTime(startTypeId);

        if (remTime != -1) {
            // Only schedule if the start alarm is not already pending.
            if (!AlarmScheduler.hasStoredState(context, startType)) AlarmScheduler.scheduleOnce(context, startType, remTime - SystemClock.elapsedRealtime());

            return true;
        }

        return false;
    }

    private void pause()
    {
        EventDatabase.getInstance(context).saveCountdown(startTypeId, -2L);

        AlarmScheduler.cancelAlarm(context, stopType);
    }

    private boolean dispatchAll()
    {
        EventDatabase eventDb = EventDatabase.getInstance(context);

        AnalyticsDatabase analytics = AnalyticsDatabase.getInstance(context);

        eventDb.clearCountdown(startTypeId);

        Iterator it = eventDb.getEntries(startTypeId).iterator();

        while (it.hasNext()) {
            PendingEntry entry = (PendingEntry) it.next();

            StatusCode type = entry.getType();

            Logger.log(getSourceId(), 9, entry.getType().getTag());

            if (listener.handleEvent(type, true)) {
                analytics.insertMwt(type, entry.getRemainingSeconds());

                eventDb.removeEntry(entry);

            } else {
                return false;
            }
        }

        return true;
    }

    private void resetAndRegister()
    {
        EventDatabase.getInstance(context).saveCountdown(startTypeId, -2L);

        register();
    }

    private void cancelAndClear()
    {
        unregister();

        EventDatabase.getInstance(context).clearCountdown(startTypeId);
    }
}
