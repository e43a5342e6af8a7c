package com.dalrito.sdk.queue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dalrito.sdk.AlarmScheduler;
import com.dalrito.sdk.DeviceInfo;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.storage.IdentityProvider;
import com.dalrito.sdk.storage.SqliteQueue;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Queues the description of the device for delivery to the server.
 */
public class DeviceInfoSender {

    @SneakyThrows
    public static void sendNow(Context context)
    {
        final PackageManager pm = context.getPackageManager();
        final JSONObject json = new JSONObject();
        json.put("device_id", IdentityProvider.getInstance(context).getId());
        json.put("package", context.getPackageName());
        json.put("app", DeviceInfo.getAppLabel(pm, pm.getPackageInfo(context.getPackageName(), 0)));
        json.put("os", Build.VERSION.RELEASE);
        json.put("model", Build.MODEL);
        json.put("rooted", DeviceInfo.isRooted());
        json.put("ts", DeviceInfo.currentTimestamp());

        final SqliteQueue queue = ReportQueue.openQueue(context);
        try {
            queue.add(new QueuedRequest(StatusCode.DEVICE_PAYLOAD, json.toString(),
                    RemoteConfig.getInstance().retryDelayMs.get().intValue()));
        } finally {
            queue.close();
        }
        if (!AlarmScheduler.hasStoredState(context, StatusCode.REPORT_QUEUE)) {
            AlarmScheduler.scheduleOnce(context, StatusCode.REPORT_QUEUE, 0);
        }
    }
}
