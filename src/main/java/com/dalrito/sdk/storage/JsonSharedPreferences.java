package com.dalrito.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple implementation of android.content.SharedPreferences based on a JSON file
 * stored inside the internal storage directory of the associated App.
 * The file will be placed inside the directory named P and will be named after
 * the SharedPreferences name.
 */
public class JsonSharedPreferences implements SharedPreferences {

    final static int MAX_SIZE = 1024*1024;
    File file;
    WeakHashMap listeners;
    private String name;

    /**
     * Initializes SharedPreferences.
     *
     * @param context - context used to locate the preferences directory.
     * @param name  - file name of the preferences.
     */
    public JsonSharedPreferences(Context context, String name) {
        this.name = name;
        final File prefsFolder = context.getDir("P", Context.MODE_PRIVATE);
        this.file = new File(prefsFolder, this.name);
        this.listeners = new WeakHashMap();
    }

    /**
     * Returns a map containing a list of pairs key/value representing the preferences.
     */
    @Override
    public Map getAll() {
        final Map map = new HashMap();
        final JSONObject json = readJson();
        Iterator it = json.keys();
        while (it.hasNext()) {
            final String key = (String)it.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    /**
     * Retrieves a String value from the preferences.
     *
     * @param key - the name of the preference to retrieve.
     * @param defaultValue - value to return if this preference does not exist.
     * @return the preference value if it exists, or defaultValue.
     * @throws ClassCastException if there is a preference with this name that is not a String.
     */
    @Override
    public String getString(String key, String defaultValue){
        final JSONObject json = readJson();
        if (!json.has(key)) {
            return defaultValue;
        }
        try {
            return json.getString(key);
        }
        catch (JSONException ex) {
            throw new ClassCastException();
        }
    }

    /**
     * Retrieves a Set value from the preferences.
     * Note that you must not modify the set instance returned by this call.
     *
     * @param key - the name of the preference to retrieve.
     * @param defaultValues - value to return if this preference does not exist.
     * @return the preference values if they exist, or defaultValues.
     */
    @Override
    public Set getStringSet(String key,  Set defaultValues) {
        final Set result = new HashSet();
        final JSONObject json = readJson();
        if (!json.has(key)) {
            return defaultValues;
        }
        JSONArray entries;
        try {
            entries = json.getJSONArray(key);
        }
        catch (JSONException ex) {
            throw new ClassCastException();
        }
        for (int i = 0; i < entries.length(); i++) {
            try {
                result.add(entries.getString(i));
            }
            catch (JSONException ex) {
                ErrorReporter.report(457, ex, 460, this.name, i, key);
                return defaultValues;
            }
        }
        return result;
    }

    /**
     * Retrieves an int value from the preferences.
     *
     * @param key - the name of the preference to retrieve.
     * @param defaultValue - value to return if this preference does not exist.
     * @return the preference value if it exists, or defaultValue.
     * @throws ClassCastException if there is a preference with this name that is not an int.
     */
    @Override
    public int getInt(String key, int defaultValue){
        final JSONObject json = readJson();
        if (!json.has(key)) {
            return defaultValue;
        }
        try {
            return json.getInt(key);
        }
        catch (JSONException ex) {
            throw new ClassCastException();
        }
    }

    /**
     * Retrieves a long value from the preferences.
     *
     * @param key - the name of the preference to retrieve.
     * @param defaultValue - value to return if this preference does not exist.
     * @return the preference value if it exists, or defaultValue.
     * @throws ClassCastException if there is a preference with this name that is not a long.
     */
    @Override
    public long getLong(String key, long defaultValue) {
        final JSONObject json = readJson();
        if (!json.has(key)) {
            return defaultValue;
        }
        try {
            return json.getLong(key);
        }
        catch (JSONException ex) {
            throw new ClassCastException();
        }
    }

    /**
     * Retrieves a float value from the preferences.
     *
     * @param key - the name of the preference to retrieve.
     * @param defaultValue - value to return if this preference does not exist.
     * @return the preference value if it exists, or defaultValue.
     * @throws ClassCastException if there is a preference with this name that is not a float.
     */
    @Override
    public float getFloat(String key, float defaultValue) {
        final JSONObject json = readJson();
        if (!json.has(key)) {
            return defaultValue;
        }
        try {
            return (float) json.getDouble(key);
        }
        catch (JSONException ex) {
            throw new ClassCastException();
        }
    }

    /**
     * Retrieves a boolean value from the preferences.
     *
     * @param key - the name of the preference to retrieve.
     * @param defaultValue - value to return if this preference does not exist.
     * @return the preference value if it exists, or defaultValue.
     * @throws ClassCastException if there is a preference with this name that is not a boolean.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        final JSONObject json = readJson();
        if (!json.has(key)) {
            return defaultValue;
        }
        try {
            return json.getBoolean(key);
        }
        catch (JSONException ex) {
            throw new ClassCastException();
        }
    }

    /**
     * Checks whether the preferences contains a preference.
     *
     * @param key - the name of the preference to check.
     */
    @Override
    public boolean contains(String key) {
        return readJson().has(key);
    }

    /**
     * Creates a new Editor for these preferences, through which you can make modifications
     * to the data in the preferences and commit those changes back to the file.
     * Note that you must call commit on the Editor to have any changes you perform be persisted.
     *
     * @return a new Editor instance to modify preferences.
     */
    public JsonPreferencesEditor createEditor() {
        return new JsonPreferencesEditor(this);
    }

    @Override
    public Editor edit() {
        return createEditor();
    }

    /**
     * Register a callback to be invoked when a change happens to a preference.
     * The listener will only be invoked for preferences whose name has been
     * previously touched through the Editor of this JsonSharedPreferences.
     *
     * @param listener - the callback to register.
     */
    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.listeners.put(listener, null);
    }

    /**
     * Unregister a callback to be invoked when a change happens to a preference.
     *
     * @param listener - the callback to unregister.
     */
    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.listeners.remove(listener);
    }

    final JSONObject readJson() {
        final long length = file.length();
        if (length > MAX_SIZE) {
            ErrorReporter.report(457, 458, this.name, MAX_SIZE, length);
            return new JSONObject();
        }
        final byte[] buffer = new byte[(int)length];
        FileInputStream fis = null;
        int bytesRead;
        try {
            fis = new FileInputStream(file);
            bytesRead = fis.read(buffer);
        }
        catch (IOException ex) {
            return new JSONObject();
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ;
                }
            }
        }
        if (bytesRead != buffer.length) {
            ErrorReporter.report(457, 459, this.name, bytesRead, buffer.length);
        }
        try {
            return new JSONObject(new String(buffer, 0, bytesRead));
        }
        catch (JSONException ex) {
            ErrorReporter.report(457, ex, 461, this.name);
            return new JSONObject();
        }
    }

}
