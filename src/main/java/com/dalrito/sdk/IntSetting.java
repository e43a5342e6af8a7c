package com.dalrito.sdk;

import android.content.SharedPreferences.Editor;

public class IntSetting extends Setting {
    public IntSetting(RemoteConfig remoteConfig, int i, int i2) {
        super(remoteConfig, i, Integer.valueOf(i2));
    }

    protected Integer parseInt(String str) {
        return Integer.valueOf(Integer.valueOf(str).intValue());
    }

    protected Integer loadInt(Integer num) {
        return Integer.valueOf(this.owner.prefs.getInt(this.key, num.intValue()));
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
    protected Object load(Object obj) {
        return loadInt((Integer) obj);
    }

    @Override
    protected Object parseValue(String str) {
        return parseInt(str);
    }
}
