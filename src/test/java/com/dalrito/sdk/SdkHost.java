package com.dalrito.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Plays the OS for the SDK under test: runs started service intents and due alarms
 * through SdkService, and lets the worker and the main looper settle.
 */
public class SdkHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private SdkService service;
    private int startId;

    public SdkHost() {
        resetStatics();
        setBattery(80, 0);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
    }

    /** Points the SDK at a server, as the app's SdkService meta-data does. */
    public void setServer(String url) {
        try {
            app.getPackageManager().getServiceInfo(new ComponentName(app, SdkService.class),
                    PackageManager.GET_META_DATA).metaData.putString("com.dalrito.server", url);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the singletons that a previous test left on its own files. */
    static void resetStatics() {
        set(RemoteConfig.class, "instance", null);
        set(AnalyticsDatabase.class, "instance", null);
        set(AppEventDatabase.class, "instances", new SparseArray());
        set(com.dalrito.sdk.deferred.PendingStore.class, "instance", null);
        set(com.dalrito.sdk.storage.IdentityProvider.class, "instance", null);
        set(SdkBootReceiver.class, "tracker", null);
        set(SdkBootReceiver.class, "activityTracker", null);
    }

    private static void set(Class type, String name, Object value) {
        try {
            final Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setBattery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    /** Connects or disconnects the wifi network. */
    public void setWifi(boolean connected) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                        connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    public SdkService service() {
        return service;
    }

    public boolean isStopped() {
        return service == null || shadowOf(service).isStoppedBySelf();
    }

    /** Runs one intent through the service, as Android would start it. */
    public void deliver(Intent intent) {
        if (isStopped()) {
            if (service != null) {
                service.onDestroy();
            }
            service = Robolectric.setupService(SdkService.class);
        }
        service.onStartCommand(intent, 0, ++startId);
        idleWorker();
    }

    /** Runs started service intents until the SDK has nothing more to do. */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            idleWorker();
            shadowOf(Looper.getMainLooper()).idle();
            final Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                return;
            }
            deliver(next);
        }
        throw new IllegalStateException("the SDK keeps starting its service");
    }

    /** Moves the clock on and fires each alarm that is due, then settles. */
    public void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        settle();
        final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime() && alarms.getScheduledAlarms().contains(alarm)) {
                alarms.fireAlarm(alarm);
                settle();
            }
        }
    }

    private void idleWorker() {
        final HandlerThread worker = worker();
        if (worker != null && worker.isAlive()) {
            try {
                shadowOf(worker.getLooper()).idle();
            } catch (IllegalStateException quit) {
                // the worker stopped itself meanwhile: nothing left to idle
            }
        }
    }

    public SdkWorkerThread worker() {
        if (service == null) {
            return null;
        }
        try {
            final Field field = SdkService.class.getDeclaredField("worker");
            field.setAccessible(true);
            return (SdkWorkerThread) field.get(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
