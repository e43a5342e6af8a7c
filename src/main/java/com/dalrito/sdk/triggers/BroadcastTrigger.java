package com.dalrito.sdk.triggers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.dalrito.sdk.AlarmScheduler;
import com.dalrito.sdk.ChangeListener;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.LongSetting;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.storage.Logger;

public abstract class BroadcastTrigger extends BroadcastReceiver implements ChangeListener
{
    private boolean registered;

    // Trigger mode in which a broadcast receiver is used instead of an alarm.
    protected static final int EXPECTED_ON_STATE = 0;

    protected final TriggerListener listener;
    protected final StatusCode startType;
    protected final StatusCode stopType;
    protected final StatusCode triggerType;
    protected final int startTypeId;
    protected final int stopTypeId;

    protected final Context context;
    protected final LongSetting delay;

    public BroadcastTrigger(Context context, TriggerListener listener, StatusCode startType,
            StatusCode stopType, StatusCode triggerType, LongSetting delay)
    {
        this.context = context;
        this.listener = listener;

        this.startType = startType;
        this.startTypeId = this.startType.getCode();
        this.stopType = stopType;
        this.stopTypeId = this.stopType.getCode();

        this.triggerType = triggerType;
        this.delay = delay;

        registered = false;

        RemoteConfig.getInstance().triggerMode.addListener(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Logger.log(getSourceId(), 1);
        listener.onTriggered(this, intent);
    }

    public void registerByIds(SparseArray<BroadcastTrigger> registered)
    {
        registered.put(startTypeId, this);

        registered.put(stopTypeId, this);

        registered.put(triggerType.getCode(), this);
    }

    public boolean handleTrigger(StatusCode triggerType)
    {
        if (triggerType == this.triggerType) {
            if (isConditionMet()) {
                this.handleIntent(null);
            } else {
                register();
            }

            return true;
        }

        return false;
    }

    protected void register()
    {
        if (RemoteConfig.getInstance().triggerMode.getValue() == EXPECTED_ON_STATE) {
            if (!registered) {
                Logger.log(getSourceId(), 3);
                context.registerReceiver(this, createFilter());
                registered = true;
            }
        } else {
            if (!AlarmScheduler.hasStoredState(context, triggerType)) AlarmScheduler.scheduleAlarm(context, triggerType, delay.getValue(), AlarmManager.ELAPSED_REALTIME_WAKEUP);
        }
    }

    public void unregister()
    {
        if (registered) {
            Logger.log(getSourceId(), 2);
            context.unregisterReceiver(this);
            registered = false;
        }

        if (AlarmScheduler.hasStoredState(context, triggerType)) {
            AlarmScheduler.cancelAlarm(context, triggerType);
        }
    }

    @Override
    public void onChange()
    {
        if ((registered) || (AlarmScheduler.hasStoredState(context, triggerType))) {
            unregister();
            register();
        }
    }

    public abstract void onStateChanged(boolean enabled, long now);

    public abstract void handleIntent(Intent intent);

    public abstract int getSourceId();

    public abstract boolean isConditionMet();

    protected abstract IntentFilter createFilter();
}
