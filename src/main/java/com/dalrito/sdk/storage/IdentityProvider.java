package com.dalrito.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;

import java.util.UUID;

/**
 * Provides the device id of the SDK: made once and kept in preferences.
 */
public class IdentityProvider {
    private static IdentityProvider instance = null;
    private final SharedPreferences prefs;

    private IdentityProvider(Context context) {
        prefs = context.getSharedPreferences("idp", Context.MODE_PRIVATE);
    }

    public static synchronized IdentityProvider getInstance(Context context) {
        if (instance == null) {
            instance = new IdentityProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the device id, or null if none is stored and a new one could not be saved
     */
    public synchronized String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            if (!prefs.edit().putString("id", id).commit()) {
                return null;
            }
        }
        return id;
    }

    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(PowerManager powerManager) {
        return powerManager.isScreenOn();
    }
}
