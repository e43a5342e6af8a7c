package com.dalrito.sdk;

import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

import com.dalrito.net.ValueSource;
import com.dalrito.sdk.util.Logger;

public abstract class Setting implements ValueSource {
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    protected final String key;
    final RemoteConfig owner;
    protected Object value;

    protected abstract Object load(Object defaultValue);

    protected abstract Object parseValue(String text);

    protected abstract void save(Editor editor);

    Setting(RemoteConfig owner, int id, Object defaultValue) {
        this.owner = owner;
        if (owner.registry.get(id) != null) {
            Logger.log(40, 207, id);
        }
        owner.registry.put(id, this);
        this.key = Integer.toString(id);
        this.value = load(defaultValue);
    }

    public void addListener(ChangeListener listener) {
        this.listeners.add(listener);
    }

    public Object getValue() {
        return this.value;
    }

    @Override
    public Object get() {
        return this.value;
    }

    public void set(Object value) {
        this.value = value;
    }

    // Parses and stores a new value; listeners are told only when it changed.
    void update(String text) {
        Object parsed = parseValue(text);
        if (!this.value.equals(parsed)) {
            this.value = parsed;
            Editor edit = this.owner.prefs.edit();
            save(edit);
            edit.commit();
            Logger.log(40, 41, "[" + this.key + "]", text);
            for (ChangeListener listener : this.listeners) {
                listener.onChange();
            }
        }
    }
}
