package com.dalrito.sdk;

import android.util.SparseArray;

import com.dalrito.sdk.util.Logger;

public class StatusCode {
    private static final SparseArray<StatusCode> codeRegistry = new SparseArray<StatusCode>();
    public static final StatusCode REPORT_QUEUE = new StatusCode(1, 191);
    public static final StatusCode SYNC_TASK = new StatusCode(2, 192);
    public static final StatusCode CONFIG_TASK = new StatusCode(3, 193);
    public static final StatusCode BLACKLIST_TASK = new StatusCode(4, 194);
    public static final StatusCode EVENTS_PAYLOAD = new StatusCode(5, 195);
    public static final StatusCode REPORT_PAYLOAD = new StatusCode(6, 196);
    public static final StatusCode DEVICE_PAYLOAD = new StatusCode(7, 197);
    public static final StatusCode CODE_8 = new StatusCode(8, 198);
    public static final StatusCode DEFERRED_START = new StatusCode(1000, 199);
    public static final StatusCode APP_CLOSED = new StatusCode(1001, 200);
    public static final StatusCode APP_EVENT = new StatusCode(1002, 292);
    public static final StatusCode CONNECTIVITY_START = new StatusCode(10001, 201);
    public static final StatusCode CONNECTIVITY_STOP = new StatusCode(10002, 202);
    public static final StatusCode SCREEN_START = new StatusCode(10003, 203);
    public static final StatusCode SCREEN_STOP = new StatusCode(10004, 204);
    public static final StatusCode WIFI_START = new StatusCode(10005, 205);
    public static final StatusCode WIFI_STOP = new StatusCode(10006, 206);
    public static final StatusCode SCREEN_TRIGGER = new StatusCode(10010, 293);
    public static final StatusCode WIFI_TRIGGER = new StatusCode(10011, 294);
    private final int code;
    private final String tag;

    private StatusCode(int code, int tagId) {
        this.code = code;
        this.tag = "[" + tagId + "]";
        if (codeRegistry.get(code) != null) {
            Logger.log(47, 48, code);
        } else {
            codeRegistry.put(code, this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return false;
    }

    public static StatusCode fromCode(int code) {
        StatusCode statusCode = codeRegistry.get(code);
        if (statusCode != null) {
            return statusCode;
        }
        throw new IllegalArgumentException("[189] " + code);
    }

    public int getCode() {
        return this.code;
    }

    public String getTag() {
        return this.tag;
    }
}
