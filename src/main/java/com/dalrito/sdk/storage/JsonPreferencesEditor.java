package com.dalrito.sdk.storage;

import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits go to an in-memory JSON object. The file changes only on commit or apply, which rewrite it
 * whole.
 */
public class JsonPreferencesEditor implements Editor {

    private JSONObject json;
    final JsonSharedPreferences owner;
    /**
     * Keys reported to listeners on commit. As a set, a key touched several times is reported
     * once, even if its value did not change.
     */
    private Set changedKeys;

    /**
     * Initializes editor and associates with the parent instance of JsonSharedPreferences.
     *
     * @param owner - the preferences this editor writes to.
     */
    public JsonPreferencesEditor(JsonSharedPreferences owner) {
        this.owner = owner;
        this.json = owner.readJson();
        this.changedKeys = new HashSet();
    }

    /**
     * Sets a String value in the preferences editor.
     * Setting a value to null is equivalent to calling remove(key).
     *
     * @param key - the name of the preference to modify.
     * @param value - the new value for the preference.
     */
    public JsonPreferencesEditor putStringValue(String key, String value) {
        try {
            json.put(key, value);
            // When put throws, the key is not recorded and the editor is returned as it was.
            changedKeys.add(key);
        }
        catch (JSONException ex) {
            ;
        }
        return this;
    }

    /**
     * Sets a Set<String> value in the preferences editor.
     *
     * @param key - the name of the preference to modify.
     * @param values - the new value for the preference.
     */
    public JsonPreferencesEditor putStringSetValue(String key, Set values) {
        try {
            // The set's elements become a JSON array, so element order follows the set's iteration
            // order.
            json.put(key, new JSONArray(values));
            changedKeys.add(key);
        }
        catch (JSONException ex) {
            ;
        }
        return this;
    }

    /**
     * Sets an int value in the preferences editor.
     *
     * @param key - the name of the preference to modify.
     * @param value - the new value for the preference.
     */
    public JsonPreferencesEditor putIntValue(String key, int value) {
        try {
            json.put(key, value);
            changedKeys.add(key);
        }
        catch (JSONException ex) {
            ;
        }
        return this;
    }

    /**
     * Sets a long value in the preferences editor, which will be written back to the
     * SharedPreferences when you call commit().
     *
     * @param key - the name of the preference to modify.
     * @param value - the new value for the preference.
     */
    public JsonPreferencesEditor putLongValue(String key, long value) {
        try {
            json.put(key, value);
            changedKeys.add(key);
        }
        catch (JSONException ex) {
            ;
        }
        return this;
    }

    /**
     * Sets a float value in the preferences editor, which will be written back to the SharedPreferences
     * when you call commit().
     *
     * @param key - the name of the preference to modify.
     * @param value - the new value for the preference.
     */
    public JsonPreferencesEditor putFloatValue(String key, float value) {
        try {
            // The float is widened to double. NaN or infinity makes put throw, so such a value is
            // not stored.
            json.put(key, value);
            changedKeys.add(key);
        }
        catch (JSONException ex) {
            ;
        }
        return this;
    }

    /**
     * Sets a boolean value in the preferences editor, which will be written back to the SharedPreferences
     * when you call commit().
     *
     * @param key - the name of the preference to modify.
     * @param value - the new value for the preference.
     */
    public JsonPreferencesEditor putBooleanValue(String key, boolean value) {
        try {
            json.put(key, value);
            changedKeys.add(key);
        }
        catch (JSONException ex) {
            ;
        }
        return this;
    }

    /**
     * Removes a preference from the preferences editor, which will be removed from the SharedPreferences
     * when you call commit().
     * Removing a key which doesn't exist in the preferences has no effect.
     *
     * @param key - the name of the preference to remove.
     */
    public JsonPreferencesEditor removeKey(String key) {
        json.remove(key);
        // The key is recorded even if it was absent, so listeners still hear of it.
        changedKeys.add(key);
        return this;
    }

    /**
     * Removes all values in the preferences editor, which will be removed from the SharedPreferences
     * when you call commit().
     * Clearing the preferences which doesn't exist has no effect.
     */
    public JsonPreferencesEditor clearAll() {
        // Collect the keys first: removing entries while iterating over json.keys() is not allowed.
        Set keys = new HashSet();
        Iterator it = json.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        for (Object key : keys) {
            // Each removed key becomes a changed key reported on commit.
            removeKey((String)key);
        }
        return this;
    }

    /**
     * Commit changes to preferences synchronously.
     *
     * @return - true if the new preferences were committed successfully, false otherwise.
     */
    public boolean commit() {
        FileOutputStream fos;
        try {
            // Opening the stream truncates the file. If it cannot be opened, false is returned and
            // no listener runs.
            fos = new FileOutputStream(owner.file);
        }
        catch (FileNotFoundException e) {
            return false;
        }
        try {
            try {
                // The whole object is written, not just the changed keys, using the platform
                // default charset.
                fos.write(json.toString().getBytes());
                // Listeners run only after the write succeeds. Each one gets one call per changed
                // key, in no fixed key order.
                Iterator it = owner.listeners.keySet().iterator();
                while (it.hasNext()) {
                    OnSharedPreferenceChangeListener listener = (OnSharedPreferenceChangeListener)it.next();
                    Iterator keyIt = changedKeys.iterator();
                    while (keyIt.hasNext()) {
                        String key = (String)keyIt.next();
                        listener.onSharedPreferenceChanged(owner, key);
                    }
                }
                return true;
            } catch (IOException ex) {
                return false;
            } finally {
                fos.close();
            }
        }
        catch (IOException ex) {
            return false;
        }
    }

    /**
     * Commit your preferences changes synchronously.
     */
    public void apply() {
        // This runs on the caller's thread and drops the result, so a failed write goes
        // unreported.
        commit();
    }

    /**
     * The Editor methods delegate to the typed methods, which return this editor for chaining.
     */
    @Override
    public Editor putString(String key, String value) {
        return putStringValue(key, value);
    }

    @Override
    public Editor putStringSet(String key, Set values) {
        return putStringSetValue(key, values);
    }

    @Override
    public Editor putInt(String key, int value) {
        return putIntValue(key, value);
    }

    @Override
    public Editor putLong(String key, long value) {
        return putLongValue(key, value);
    }

    @Override
    public Editor putFloat(String key, float value) {
        return putFloatValue(key, value);
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        return putBooleanValue(key, value);
    }

    @Override
    public Editor remove(String key) {
        return removeKey(key);
    }

    @Override
    public Editor clear() {
        return clearAll();
    }

}
