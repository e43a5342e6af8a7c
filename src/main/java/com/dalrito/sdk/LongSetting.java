package com.dalrito.sdk;

import android.content.SharedPreferences.Editor;

public class LongSetting extends Setting {
    public LongSetting(RemoteConfig owner, int id, int defaultValue) {
        this(owner, id, (long) defaultValue);
    }

    public LongSetting(RemoteConfig owner, int id, long defaultValue) {
        super(owner, id, defaultValue);
    }

    protected Long parseLong(String text) {
        return Long.valueOf(text);
    }

    protected Long loadLong(Long defaultValue) {
        return this.owner.prefs.getLong(this.key, defaultValue);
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
    protected Object load(Object defaultValue) {
        return loadLong((Long) defaultValue);
    }

    @Override
    protected Object parseValue(String text) {
        return parseLong(text);
    }
}
