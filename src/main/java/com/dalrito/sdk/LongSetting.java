package com.dalrito.sdk;

import android.content.SharedPreferences.Editor;

public class LongSetting extends Setting {
    public LongSetting(RemoteConfig remoteConfig, int i, int i2) {
        this(remoteConfig, i, (long) i2);
    }

    public LongSetting(RemoteConfig remoteConfig, int i, long j) {
        super(remoteConfig, i, Long.valueOf(j));
    }

    protected Long parseLong(String str) {
        return Long.valueOf(Long.valueOf(str).longValue());
    }

    protected Long loadLong(Long l) {
        return Long.valueOf(this.owner.prefs.getLong(this.key, l.longValue()));
    }

    @Override
    public Long getValue() {
        return (Long) this.value;
    }

    @Override
    public Long get() {
        return (Long) this.value;
    }

    @Override
    protected void save(Editor editor) {
        editor.putLong(this.key, ((Long) this.value).longValue());
    }

    @Override
    protected Object load(Object obj) {
        return loadLong((Long) obj);
    }

    @Override
    protected Object parseValue(String str) {
        return parseLong(str);
    }
}
