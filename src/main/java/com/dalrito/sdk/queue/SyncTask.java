package com.dalrito.sdk.queue;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.dalrito.sdk.AnalyticsDatabase;
import com.dalrito.sdk.AppEventDatabase;
import com.dalrito.sdk.BlacklistManager;
import com.dalrito.sdk.DatabaseKind;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.Reporter;
import com.dalrito.sdk.SdkComponent;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.storage.IdentityProvider;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * Queues the stored events and one report of the collected statistics for delivery,
 * then clears what it queued.
 */
public class SyncTask extends ListenerTask {

    private final ReportQueue queue;
    private final BlacklistManager blacklist;
    private final SdkComponent component;
    private final String appKey;

    public SyncTask(Context c, ReportQueue queue, BlacklistManager blacklist,
                    SdkComponent component, String appKey)
    {
        super(c, StatusCode.SYNC_TASK, RemoteConfig.getInstance().uploadIntervalMs, false, true, true);
        this.queue = queue;
        this.blacklist = blacklist;
        this.component = component;
        this.appKey = appKey;
    }

    @Override
    @SneakyThrows
    public void handleEvent(Reporter reporter, Bundle message)
    {
        final String deviceId = IdentityProvider.getInstance(context).getId();
        final String packageName = context.getPackageName();

        for (DatabaseKind kind : DatabaseKind.values()) {
            final AppEventDatabase events = AppEventDatabase.getInstance(context, kind);
            final String payload = events.buildPayloads(appKey, packageName, deviceId,
                    "Android " + Build.VERSION.RELEASE);
            if (payload != null) {
                queue.enqueue(StatusCode.EVENTS_PAYLOAD, payload);
                events.clearEvents();
            }
        }

        final AnalyticsDatabase analytics = AnalyticsDatabase.getInstance(context);
        final JSONObject report = new JSONObject();
        report.put("app_key", appKey);
        report.put("package", packageName);
        report.put("device_id", deviceId);
        report.put("ci", analytics.loadEvents());
        report.put("rp", analytics.loadRequestPayloads());
        report.put("sm", analytics.loadSessionMetrics());
        report.put("mi", analytics.loadMetrics());
        report.put("mwt", analytics.loadMwt());
        report.put("st", AnalyticsDatabase.drainStats());
        report.put("bl", blacklist.getInstalledBlacklist());
        report.putOpt("cd", component.collectData());
        queue.enqueue(StatusCode.REPORT_PAYLOAD, report.toString());

        analytics.clearEvents();
        analytics.clearSessionMetrics();
        analytics.clearMetrics();
        analytics.clearMwt();
    }
}
