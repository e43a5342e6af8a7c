package com.dalrito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.PowerManager;

import com.dalrito.server.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SdkHost host;
    private StubServer server;
    private File config;

    /** Starts the SDK on wifi against a server answering {@code json}; the config task runs once. */
    private void start(String json) throws Exception {
        host = new SdkHost();
        config = tmp.newFile("config");
        Files.writeString(config.toPath(), json);
        server = new StubServer(0, config, null, tmp.newFolder("inbox"));
        server.start();
        host.setServer(server.getBaseUrl());
        host.setWifi(true);
        assertTrue(SdkAgent.appStarted(host.app, "key"));
        host.settle();
        host.advance(1000);
        assertEquals(1, count("config"));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private long count(String path) {
        return server.received().stream().filter(r -> r.path().equals(path)).count();
    }

    private long interval(StatusCode code) {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(host.app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("MC", 0) == code.getCode()) {
                return alarm.getIntervalMs();
            }
        }
        return -1;
    }

    @Test
    public void serverSettingPersistsAndReschedulesItsTask() throws Exception {
        start("{\"cfg\":{\"x\":\"1\",\"999\":\"1\",\"509\":\"soon\",\"239\":\"600000\",\"515\":\"10\"},\"bl\":[\"a.b\"]}");
        final RemoteConfig first = RemoteConfig.getInstance();
        assertEquals(600000L, (long) first.uploadIntervalMs.get());
        assertEquals(600000L, interval(StatusCode.SYNC_TASK));
        // the value that does not parse and the unknown ids change nothing else
        assertEquals(3600000L, (long) first.retryInterval.get());
        assertFalse(host.app.getSharedPreferences("cn", 0).contains("509"));
        assertEquals("[\"a.b\"]", host.app.getSharedPreferences("bl", 0).getString("df", null));

        host.advance(1000);
        assertTrue(host.isStopped());
        // a new process: the settings come back from the preferences
        SdkHost.resetStatics();
        assertTrue(SdkAgent.appStarted(host.app, "key"));
        host.settle();
        assertNotSame(first, RemoteConfig.getInstance());
        assertEquals(600000L, (long) RemoteConfig.getInstance().uploadIntervalMs.get());
        assertEquals(10, (int) RemoteConfig.getInstance().batteryThreshold.get());
    }

    @Test
    public void backoffStopsTasksUntilItsExpiry() throws Exception {
        start("{\"cfg\":{\"215\":\"600000\"},\"state\":[2,5000]}");
        final SdkPrefs prefs = new SdkPrefs(host.app, false);
        assertEquals(ServiceState.BACKOFF.getCode(), prefs.getState().getCode());
        Files.writeString(config.toPath(), "{\"state\":[9,0]}");
        final int seen = server.received().size();
        // the sync and config alarms fire, nothing runs
        host.advance(240000);
        assertEquals(seen, server.received().size());

        while (System.currentTimeMillis() <= prefs.getStateExpiry()) {
            Thread.sleep(100);
        }
        host.advance(600000);
        host.advance(1000);
        assertTrue(count("report") > 0);
        assertEquals(ServiceState.ENABLED.getCode(), new SdkPrefs(host.app, false).getState().getCode());
    }

    @Test
    public void installedBlacklistedPackageIsReported() throws Exception {
        start("{\"bl\":[\"com.absent.app\",\"com.blocked.app\"]}");
        final PackageInfo info = new PackageInfo();
        info.packageName = "com.blocked.app";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(host.app.getPackageManager()).installPackage(info);
        shadowOf(host.app.getSystemService(PowerManager.class)).turnScreenOn(false);

        // the blacklist task runs in one service run, the report comes from a later one
        host.advance(86400000);
        host.advance(1000);
        assertTrue(host.isStopped());
        host.advance(240000);
        host.advance(1000);
        String bl = null;
        for (StubServer.Received r : server.received()) {
            if (r.path().equals("report")) {
                bl = new JSONObject(r.body()).getJSONArray("bl").toString();
            }
        }
        assertEquals("[\"com.blocked.app\"]", bl);
    }
}
