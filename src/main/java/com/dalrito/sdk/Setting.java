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

    protected abstract Object load(Object obj);

    protected abstract Object parseValue(String str);

    protected abstract void save(Editor editor);

    Setting(RemoteConfig remoteConfig, int i, Object obj) {
        this.owner = remoteConfig;
        if (remoteConfig.registry.get(i) != null) {
            Logger.log(40, 207, new Object[]{Integer.valueOf(i)});
        }
        remoteConfig.registry.put(i, this);
        this.key = Integer.toString(i);
        this.value = load(obj);
    }

    public void addListener(ChangeListener changeListener) {
        this.listeners.add(changeListener);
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
    void update(String str) {
        Object parseValue = parseValue(str);
        if (!this.value.equals(parseValue)) {
            this.value = parseValue;
            Editor edit = this.owner.prefs.edit();
            save(edit);
            edit.commit();
            StringBuilder sb = new StringBuilder("[");
            sb.append(this.key).append(']');
            Logger.log(40, 41, new Object[]{sb.toString(), str});
            for (ChangeListener listener : this.listeners) {
                listener.onChange();
            }
        }
    }
}
