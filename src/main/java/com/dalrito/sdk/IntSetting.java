package com.dalrito.sdk;

import android.content.SharedPreferences.Editor;

public class IntSetting extends Setting {
    public IntSetting(RemoteConfig owner, int id, int defaultValue) {
        super(owner, id, defaultValue);
    }

    protected Integer parseInt(String text) {
        return Integer.valueOf(text);
    }

    protected Integer loadInt(Integer defaultValue) {
        return this.owner.prefs.getInt(this.key, defaultValue);
    }

    @Override
    public Integer getValue() {
        return (Integer) this.value;
    }

    @Override
    public Integer get() {
        return (Integer) this.value;
    }

    @Override
    protected void save(Editor editor) {
        editor.putInt(this.key, ((Integer) this.value).intValue());
    }

    @Override
    protected Object load(Object defaultValue) {
        return loadInt((Integer) defaultValue);
    }

    @Override
    protected Object parseValue(String text) {
        return parseInt(text);
    }
}
