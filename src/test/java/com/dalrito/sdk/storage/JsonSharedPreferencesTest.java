package com.dalrito.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.dalrito.sdk.SdkHost;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonSharedPreferencesTest {

    @Test
    public void keepsEachTypeAndTellsListenersOfCommittedKeys() {
        final SdkHost host = new SdkHost();
        final JsonSharedPreferences prefs = new JsonSharedPreferences(host.app, "p");
        final List<String> told = new ArrayList<>();
        final OnSharedPreferenceChangeListener listener = (p, key) -> told.add(key);
        prefs.registerOnSharedPreferenceChangeListener(listener);

        final SharedPreferences.Editor editor = prefs.edit().putString("s", "x").putInt("i", 3)
                .putLong("l", 1L << 40).putFloat("f", 1.5f).putBoolean("b", true)
                .putStringSet("set", Set.of("a", "b"));
        assertFalse(prefs.contains("s"));
        assertTrue(told.isEmpty());
        assertTrue(editor.commit());
        assertEquals(Set.of("s", "i", "l", "f", "b", "set"), new TreeSet<>(told));

        final JsonSharedPreferences again = new JsonSharedPreferences(host.app, "p");
        assertEquals("x", again.getString("s", null));
        assertEquals(3, again.getInt("i", 0));
        assertEquals(1L << 40, again.getLong("l", 0));
        assertEquals(1.5f, again.getFloat("f", 0), 0);
        assertTrue(again.getBoolean("b", false));
        assertEquals(Set.of("a", "b"), again.getStringSet("set", null));
        assertThrows(ClassCastException.class, () -> again.getInt("s", 0));
        assertEquals(6, again.getAll().size());
        assertEquals("x", again.getAll().get("s"));

        told.clear();
        prefs.edit().remove("i").putString("s", null).commit();
        assertEquals(Set.of("i", "s"), new TreeSet<>(told));
        assertFalse(prefs.contains("i") || prefs.contains("s"));
        told.clear();
        prefs.edit().clear().commit();
        assertEquals(Set.of("l", "f", "b", "set"), new TreeSet<>(told));
        assertTrue(prefs.getAll().isEmpty());

        prefs.unregisterOnSharedPreferenceChangeListener(listener);
        prefs.edit().putInt("i", 1).commit();
        assertEquals(4, told.size());
    }

    @Test
    public void readsAFileOverOneMebibyteAsEmpty() throws Exception {
        final SdkHost host = new SdkHost();
        final File file = new File(host.app.getDir("P", Context.MODE_PRIVATE), "big");
        final String pad = "x".repeat(JsonSharedPreferences.MAX_SIZE);
        Files.writeString(file.toPath(), "{\"k\":\"" + pad.substring(20) + "\"}");
        assertTrue(new JsonSharedPreferences(host.app, "big").contains("k"));
        Files.writeString(file.toPath(), "{\"k\":\"" + pad + "\"}");
        assertEquals("d", new JsonSharedPreferences(host.app, "big").getString("k", "d"));
    }
}
