package com.dalrito.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.Iterator;

import com.dalrito.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig {
    private static RemoteConfig instance = null;
    public final LongSetting bufferSizeBytes;
    public final LongSetting cleanupIntervalMs;
    public final LongSetting dailyIntervalMs;
    public final LongSetting flushIntervalMs;
    public final LongSetting heartbeatIntervalMs;
    public final LongSetting idleTimeoutMs;
    public final LongSetting logRetentionMs;
    public final IntSetting maxAttempts;
    public final IntSetting maxBatchSize;
    public final IntSetting dpmMaxItems;
    public final IntSetting maxEvents;
    public final IntSetting maxLogLength;
    public final IntSetting maxQueueSize;
    public final IntSetting maxRecords;
    public final IntSetting maxRetries;
    public final IntSetting minDelayMs;
    public final FloatSetting dpmScoreThreshold;
    public final LongSetting retryDelayMs;
    public final LongSetting backoffIntervalMs;
    public final LongSetting pollIntervalMs;
    public final LongSetting refreshIntervalMs;
    public final IntSetting requestTimeoutMs;
    public final LongSetting sessionTimeoutMs;
    public final LongSetting staleDataMs;
    public final LongSetting httpRetryDelayMs;
    public final LongSetting timeoutMs;
    public final LongSetting uploadIntervalMs;
    public final IntSetting maxPending;
    public final IntSetting maxSent;
    public final IntSetting maxRetained;
    public final IntSetting maxInFlight;
    public final LongSetting diskQuota;
    public final LongSetting memoryQuota;
    public final IntSetting triggerMode;
    public final LongSetting sendDelay;
    public final LongSetting retryInterval;
    public final IntSetting minImageWidth;
    public final IntSetting minImageHeight;
    public final IntSetting useWakeLock;
    public final IntSetting deliveryMode;
    public final LongSetting reportInterval;
    public final IntSetting batteryThreshold;
    private final int logSource;
    final SharedPreferences prefs;
    final SparseArray<Setting> registry;

    private RemoteConfig(Context context) {
        this(context, "cn", 40);
    }

    protected RemoteConfig(Context context, String prefsName, int logSource) {
        this.logSource = logSource;
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.registry = new SparseArray<Setting>();
        this.bufferSizeBytes = new LongSetting(this, 208, 131072);
        this.maxRetries = new IntSetting(this, 230, 4);
        this.httpRetryDelayMs = new LongSetting(this, 231, 1000L);
        this.dailyIntervalMs = new LongSetting(this, 209, 86400000L);
        this.sessionTimeoutMs = new LongSetting(this, 210, 7200000L);
        this.logRetentionMs = new LongSetting(this, 211, 86400000L);
        this.cleanupIntervalMs = new LongSetting(this, 212, 172800000L);
        this.staleDataMs = new LongSetting(this, 213, 432000000L);
        this.pollIntervalMs = new LongSetting(this, 214, 900000L);
        this.refreshIntervalMs = new LongSetting(this, 215, 7200000L);
        this.backoffIntervalMs = new LongSetting(this, 216, 57600000L);
        this.retryDelayMs = new LongSetting(this, 217, 900000L);
        this.maxEvents = new IntSetting(this, 218, 5);
        this.maxBatchSize = new IntSetting(this, 219, 30);
        this.maxQueueSize = new IntSetting(this, 220, 4);
        this.uploadIntervalMs = new LongSetting(this, 239, 240000L);
        this.maxAttempts = new IntSetting(this, 242, 2);
        this.heartbeatIntervalMs = new LongSetting(this, 221, 86400000L);
        this.flushIntervalMs = new LongSetting(this, 222, 43200000L);
        this.timeoutMs = new LongSetting(this, 223, 60000L);
        this.idleTimeoutMs = new LongSetting(this, 248, 7200000L);
        this.maxLogLength = new IntSetting(this, 224, 200);
        this.maxRecords = new IntSetting(this, 225, 20);
        this.requestTimeoutMs = new IntSetting(this, 226, 5000);
        this.minDelayMs = new IntSetting(this, 227, 500);
        this.dpmScoreThreshold = new FloatSetting(this, 289, 0.5f);
        this.dpmMaxItems = new IntSetting(this, 290, 256);
        this.maxPending = new IntSetting(this, 501, 100);
        this.maxSent = new IntSetting(this, 502, 100);
        this.maxRetained = new IntSetting(this, 503, 100);
        this.maxInFlight = new IntSetting(this, 504, 100);
        this.diskQuota = new LongSetting(this, 505, 1048576L);
        this.memoryQuota = new LongSetting(this, 506, 1048576L);
        this.triggerMode = new IntSetting(this, 507, 0);
        this.sendDelay = new LongSetting(this, 508, 3600000L);
        this.retryInterval = new LongSetting(this, 509, 3600000L);
        this.minImageWidth = new IntSetting(this, 510, 64);
        this.minImageHeight = new IntSetting(this, 511, 64);
        this.useWakeLock = new IntSetting(this, 512, 1);
        this.deliveryMode = new IntSetting(this, 513, 0);
        this.reportInterval = new LongSetting(this, 514, 86400000L);
        this.batteryThreshold = new IntSetting(this, 515, 50);
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new RemoteConfig(context);
        }
    }

    public static RemoteConfig getInstance() {
        return instance;
    }

    public void applyRemoteValues(JSONObject values) {
        Iterator keys = values.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            int id;
            try {
                id = Integer.parseInt(key);
            } catch (NumberFormatException e) {
                Logger.logException(logSource, e, 42, key);
                continue;
            }
            Setting setting = this.registry.get(id);
            if (setting == null) {
                Logger.log(logSource, 42, key);
                continue;
            }
            try {
                String value = values.getString(key);
                try {
                    setting.update(value);
                } catch (NumberFormatException e) {
                    Logger.logException(logSource, e, 39, value, key);
                }
            } catch (JSONException e) {
            }
        }
    }
}
