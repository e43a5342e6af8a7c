package com.dalrito.sdk.triggers;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.RemoteConfig;

public class WifiTrigger extends QueuedTrigger
{
    public WifiTrigger(Context context, TriggerListener listener)
    {
        super(
            context, listener,

            StatusCode.WIFI_START,
            StatusCode.WIFI_STOP,
            StatusCode.WIFI_TRIGGER,

            RemoteConfig.getInstance().retryInterval
        );
    }

    @Override
    public boolean isConditionMet()
    {
        if (context.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        NetworkInfo wifiInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return wifiInfo != null && wifiInfo.isConnected();
    }

    @Override
    public int getSourceId()
    {
        return 6;
    }

    @Override
    protected boolean filterIntent(boolean satisfied, Intent intent)
    {
        if (intent == null) return isConditionMet();

        return isWifiConnected(intent);
    }

    @Override
    protected IntentFilter createFilter()
    {
        return new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    private static boolean isWifiConnected(Intent i)
    {
        NetworkInfo networkInfo = (NetworkInfo) i.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        if ((networkInfo != null) && (networkInfo.isConnected())) {
            return true;
        }

        return false;
    }
}
