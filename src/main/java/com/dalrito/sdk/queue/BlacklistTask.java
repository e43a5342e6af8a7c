package com.dalrito.sdk.queue;

import android.content.Context;
import android.os.Bundle;

import com.dalrito.sdk.BlacklistConfig;
import com.dalrito.sdk.BlacklistManager;
import com.dalrito.sdk.Reporter;
import com.dalrito.sdk.StatusCode;

import lombok.SneakyThrows;

/**
 * Finds which of the blacklisted packages are installed.
 */
public class BlacklistTask extends ListenerTask {

    private final BlacklistManager blacklist;

    public BlacklistTask(Context c, BlacklistConfig config, BlacklistManager blacklist)
    {
        super(c, StatusCode.BLACKLIST_TASK, config.refreshIntervalMs, false, true, false);
        this.blacklist = blacklist;
    }

    @Override
    @SneakyThrows
    public void handleEvent(Reporter reporter, Bundle message)
    {
        blacklist.refreshInstalledBlacklist();
    }
}
