package com.dalrito.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;

import java.io.File;

/**
 * Utility class for retrieving device and application properties.
 */
public class DeviceInfo {
    public static String currentTimestamp() {
        long currentTimeMillis = System.currentTimeMillis();
        return (currentTimeMillis / 1000) + "." + Long.toString(1000 + currentTimeMillis % 1000).substring(1);
    }

    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean canExecute(String cmd) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            return process.waitFor() == 0;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        File superu;
        try {
            superu = new File("/system/app/Superuser.apk");
            if (superu.exists()) {
                return true;
            }
        } catch (Throwable t) {  }
        return (canExecute("/system/xbin/which su") ||
            canExecute("/system/bin/which su") ||
            canExecute("which su"));
    }

    public static String getAppLabel(PackageManager pm, PackageInfo pi) {
        String label = pm.getApplicationLabel(pi.applicationInfo).toString();
        return label + ' ' + pi.versionName;
    }

    public static Intent getBatteryIntent(Context c) {
        Context applicationContext = c.getApplicationContext();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        return applicationContext.registerReceiver(null, intentFilter);
    }

    public static int getBatteryLevel(Intent i) {
        int level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);
        int scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        if (level == -1 || scale == -1) {
            return -1;
        }
        return (level * 100) / scale;
    }
}
