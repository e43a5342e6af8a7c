package com.dalrito.sdk;

import android.content.SharedPreferences.Editor;

public class IntSetting extends Setting {
    public IntSetting(RemoteConfig owner, int id, int defaultValue) {
        super(owner, id, Integer.valueOf(defaultValue));
    }

    protected Integer parseInt(String text) {
        return Integer.valueOf(Integer.valueOf(text).intValue());
    }

    protected Integer loadInt(Integer defaultValue) {
        return Integer.valueOf(this.owner.prefs.getInt(this.key, defaultValue.intValue()));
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
