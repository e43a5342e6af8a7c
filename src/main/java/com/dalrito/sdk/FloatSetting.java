package com.dalrito.sdk;

import android.content.SharedPreferences.Editor;

public class FloatSetting extends Setting {
    public FloatSetting(RemoteConfig owner, int id, float defaultValue) {
        super(owner, id, defaultValue);
    }

    protected Float parseFloat(String text) {
        return Float.valueOf(text);
    }

    protected Float loadFloat(Float defaultValue) {
        return this.owner.prefs.getFloat(this.key, defaultValue);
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
