package com.dalrito.sdk.triggers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.dalrito.sdk.DeviceInfo;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.IntSetting;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.storage.IdentityProvider;

public class ScreenTrigger extends QueuedTrigger
{
    private IntSetting threshold;

    public ScreenTrigger(Context context, TriggerListener listener, IntSetting threshold)
    {
        super(
            context, listener,

            StatusCode.SCREEN_START,
            StatusCode.SCREEN_STOP,
            StatusCode.SCREEN_TRIGGER,

            RemoteConfig.getInstance().sendDelay
        );

        this.threshold = threshold;
    }

    @Override
    public boolean isConditionMet()
    {
        if (IdentityProvider.isScreenOn((PowerManager) context.getSystemService(Context.POWER_SERVICE))) return false;

        Intent status = DeviceInfo.getBatteryIntent(context);

        int batteryPercent = DeviceInfo.getBatteryLevel(status);

        if (batteryPercent >= threshold.getValue()) return true;

        int plugstate = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        if (plugstate != 0) return true;

        return false;
    }

    @Override
    public int getSourceId()
    {
        return 5;
    }

    @Override
    protected boolean filterIntent(boolean satisfied, Intent intent)
    {
        if ((intent != null)
                && (!intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
                && (!intent.getAction().equals(Intent.ACTION_SCREEN_ON))
                && (!intent.getAction().equals(Intent.ACTION_POWER_CONNECTED))
                && (!intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))) return satisfied;

        return isConditionMet();
    }

    @Override
    protected IntentFilter createFilter()
    {
        IntentFilter filterScreenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);

        filterScreenOn.addAction(Intent.ACTION_SCREEN_OFF);

        filterScreenOn.addAction(Intent.ACTION_POWER_CONNECTED);

        filterScreenOn.addAction(Intent.ACTION_POWER_DISCONNECTED);

        return filterScreenOn;
    }
}
