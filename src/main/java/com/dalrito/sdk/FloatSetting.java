package com.dalrito.sdk;

import android.content.SharedPreferences.Editor;

public class FloatSetting extends Setting {
    public FloatSetting(RemoteConfig owner, int id, float defaultValue) {
        super(owner, id, Float.valueOf(defaultValue));
    }

    protected Float parseFloat(String text) {
        return Float.valueOf(Float.valueOf(text).floatValue());
    }

    protected Float loadFloat(Float defaultValue) {
        return Float.valueOf(this.owner.prefs.getFloat(this.key, defaultValue.floatValue()));
    }

    @Override
    protected void save(Editor editor) {
        editor.putFloat(this.key, ((Float) this.value).floatValue());
    }

    @Override
    protected Object load(Object defaultValue) {
        return loadFloat((Float) defaultValue);
    }

    @Override
    protected Object parseValue(String text) {
        return parseFloat(text);
    }
}
