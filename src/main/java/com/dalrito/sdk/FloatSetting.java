package com.dalrito.sdk;

import android.content.SharedPreferences.Editor;

public class FloatSetting extends Setting {
    public FloatSetting(RemoteConfig remoteConfig, int i, float f) {
        super(remoteConfig, i, Float.valueOf(f));
    }

    protected Float parseFloat(String str) {
        return Float.valueOf(Float.valueOf(str).floatValue());
    }

    protected Float loadFloat(Float f) {
        return Float.valueOf(this.owner.prefs.getFloat(this.key, f.floatValue()));
    }

    @Override
    protected void save(Editor editor) {
        editor.putFloat(this.key, ((Float) this.value).floatValue());
    }

    @Override
    protected Object load(Object obj) {
        return loadFloat((Float) obj);
    }

    @Override
    protected Object parseValue(String str) {
        return parseFloat(str);
    }
}
