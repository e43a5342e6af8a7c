package com.dalrito.sdk.storage;

import android.content.Context;
import android.os.SystemClock;

import com.dalrito.sdk.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStats {
    private boolean disabled;
    private int sessionCount;
    private int errorCount;
    private int failureCount;
    private int totalBytes;
    private boolean finished;
    private long startedAt = 0;
    private long durationMs;
    private int startBattery;
    private int endBattery;

    public SessionStats(boolean disabled) {
        this.disabled = disabled;
        this.sessionCount = 0;
        this.errorCount = 0;
        this.failureCount = 0;
        this.totalBytes = 0;
        this.finished = false;
        this.durationMs = 0;
        this.startBattery = -1;
        this.endBattery = -1;
    }

    public void incrementSessionCount() {
        ++this.sessionCount;
    }

    public void incrementErrorCount() {
        ++this.errorCount;
    }

    public void incrementFailureCount() {
        ++this.failureCount;
    }

    public void addBytes(int bytes) {
        this.totalBytes += bytes;
    }

    public void markFinished() {
        this.finished = true;
    }

    public void start(Context context) {
        startedAt = SystemClock.elapsedRealtime();
        this.startBattery = DeviceInfo.getBatteryLevel(DeviceInfo.getBatteryIntent(context));
    }

    public long getElapsed() {
        if (startedAt > 0) {
            return SystemClock.elapsedRealtime() - startedAt;
        }
        return 0;
    }

    public void stop(Context context) {
        if (durationMs == 0 && startedAt > 0) {
            durationMs = SystemClock.elapsedRealtime() - startedAt;
            this.endBattery = DeviceInfo.getBatteryLevel(DeviceInfo.getBatteryIntent(context));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        if (disabled) {
            obj.put("[257]", true);
        }
        else {
            obj.put("[151]", this.totalBytes);
            obj.put("[152]", this.finished);
            if (this.failureCount > 0) {
                obj.put("[150]", this.failureCount);
            }
        }
        if (this.sessionCount > 0) {
            obj.put("[149]", this.sessionCount);
        }
        if (this.errorCount > 0) {
            obj.put("[153]", this.errorCount);
        }
        obj.put("[154]", this.durationMs);
        obj.put("[155]", this.startBattery);
        obj.put("[156]", this.endBattery);
        return obj;
    }
}
