package com.dalrito.sdk.deferred;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.dalrito.sdk.SdkAgent;
import com.dalrito.sdk.SdkHost;
import com.dalrito.sdk.StatusCode;
import com.dalrito.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeferredDeliveryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SdkHost host;
    private StubServer server;
    private ShadowConnectivityManager network;

    private void start(String config) throws Exception {
        host = new SdkHost();
        final File file = tmp.newFile("config");
        Files.writeString(file.toPath(), config);
        server = new StubServer(0, file, null, tmp.newFolder("inbox"));
        server.start();
        host.setServer(server.getBaseUrl());
        network = shadowOf(host.app.getSystemService(ConnectivityManager.class));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private void broadcast(Intent intent) {
        host.app.sendBroadcast(intent);
        host.settle();
        // a receiver may belong to the worker of an earlier, stopped service
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        host.settle();
    }

    private long count(String path) {
        return server.received().stream().filter(r -> r.path().equals(path)).count();
    }

    @Test
    public void uploadWaitsForConnection() throws Exception {
        start("{}");
        network.setActiveNetworkInfo(null);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
        SdkAgent.appStarted(host.app, "key");
        host.settle();
        host.advance(1000);
        SdkAgent.appClosed(host.app);
        host.advance(31000);
        // the sync alarm as well: the waiting upload is not queued twice
        host.advance(240000);
        final Intent changed = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        broadcast(changed.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                info(ConnectivityManager.TYPE_MOBILE, false)));
        assertTrue(server.received().isEmpty());

        final NetworkInfo mobile = info(ConnectivityManager.TYPE_MOBILE, true);
        network.setActiveNetworkInfo(mobile);
        broadcast(changed.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        host.advance(0);
        assertEquals(1, count("device"));
        assertEquals(1, count("report"));
    }

    private void wifi(boolean connected) {
        final NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, connected);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
    }

    @Test
    public void configFetchWaitsForWifiCheckTime() throws Exception {
        start("{}");
        SdkAgent.appStarted(host.app, "key");
        host.settle();
        host.advance(1000);
        wifi(true);
        // the check time is retryInterval (id 509)
        host.advance(3599000);
        assertEquals(0, count("config"));
        host.advance(1000);
        assertEquals(1, count("config"));
    }

    @Test
    public void configFetchWithoutSteadyWifiWaitsForItsPeriod() throws Exception {
        start("{}");
        SdkAgent.appStarted(host.app, "key");
        host.settle();
        host.advance(1000);
        wifi(true);
        host.advance(1000000);
        wifi(false);
        host.advance(3000000);
        assertEquals(0, count("config"));
        // refreshIntervalMs after the alarm: runs without wifi
        host.advance(3200000);
        assertEquals(1, count("config"));
    }

    @Test
    public void blacklistWaitsForScreenOffAndPower() throws Exception {
        start("{}");
        host.setBattery(20, 0);
        SdkAgent.appStarted(host.app, "key");
        host.settle();
        // the blacklist alarm, screen on
        host.advance(86400000);
        final PendingStore pending = PendingStore.getInstance(host.app);
        assertTrue(pending.hasPending(StatusCode.SCREEN_START.getCode()));
        shadowOf(host.app.getSystemService(PowerManager.class)).setIsInteractive(false);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.advance(3600000);
        assertTrue(pending.hasPending(StatusCode.SCREEN_START.getCode()));

        host.setBattery(20, BatteryManager.BATTERY_PLUGGED_AC);
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // the check time is sendDelay (id 508)
        host.advance(3600000);
        assertFalse(pending.hasPending(StatusCode.SCREEN_START.getCode()));
        host.advance(240000);
        host.advance(1000);
        final StringBuilder reports = new StringBuilder();
        server.received().stream().filter(r -> r.path().equals("report")).forEach(r -> reports.append(r.body()));
        final Matcher waited = Pattern.compile("\"\\[194]\",(\\d+)").matcher(reports);
        assertTrue(waited.find());
        assertTrue(Long.parseLong(waited.group(1)) >= 7200);
    }
}
