package com.dalrito.sdk.queue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.dalrito.sdk.BlacklistManager;
import com.dalrito.sdk.CacheListener;
import com.dalrito.sdk.Environment;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.Reporter;
import com.dalrito.sdk.SdkPrefs;
import com.dalrito.sdk.StatusCode;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the configuration from the server and applies it: settings, service state,
 * blacklist and dynamic resources.
 */
public class ConfigTask extends ListenerTask {

    private final Environment environment;
    private final SdkPrefs prefs;
    private final BlacklistManager blacklist;
    private final CacheListener cacheListener;

    public ConfigTask(Context c, Environment environment, SdkPrefs prefs,
                      BlacklistManager blacklist, CacheListener cacheListener)
    {
        super(c, StatusCode.CONFIG_TASK, RemoteConfig.getInstance().refreshIntervalMs, true, true, true);
        this.environment = environment;
        this.prefs = prefs;
        this.blacklist = blacklist;
        this.cacheListener = cacheListener;
    }

    @Override
    @SneakyThrows
    public void handleEvent(Reporter reporter, Bundle message)
    {
        final JSONObject config = environment.getHttpClient().getJson(
                "config?key=" + Uri.encode(environment.getUserId()));

        final JSONObject cfg = config.optJSONObject("cfg");
        if (cfg != null) {
            environment.getSettings().applyRemoteValues(cfg);
            environment.getComponent().onConfig(cfg);
        }

        final JSONArray state = config.optJSONArray("state");
        if (state != null) {
            prefs.setState(state.getInt(0), state.optLong(1));
        }

        final JSONArray bl = config.optJSONArray("bl");
        if (bl != null) {
            blacklist.saveBlacklist(bl);
        }

        final JSONObject dyn = config.optJSONObject("dyn");
        final JSONObject del = config.optJSONObject("del");
        if (dyn != null || del != null) {
            environment.getCacheRegistry().updateAll(environment, "", dyn, del);
            environment.getCacheRegistry().commitAll(cacheListener);
        }
    }
}
