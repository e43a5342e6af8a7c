package com.dalrito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;

import com.dalrito.server.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static long count(SdkHost host, DatabaseKind kind, String text) {
        return DatabaseUtils.queryNumEntries(AppEventDatabase.getInstance(host.app, kind).getReadableDatabase(),
                "AE3", "d LIKE ?", new String[] {"%" + text + "%"});
    }

    static void setAppKey(SdkHost host, String key) throws Exception {
        host.app.getPackageManager().getServiceInfo(new ComponentName(host.app, SdkService.class),
                PackageManager.GET_META_DATA).metaData.putString("com.dalrito.appKey", key);
    }

    @Test
    public void appStartedRunsTheDeferredStart() {
        final SdkHost host = new SdkHost();
        assertTrue(SdkAgent.appStarted(host.app, "key"));
        host.settle();

        for (StatusCode task : new StatusCode[] {StatusCode.REPORT_QUEUE, StatusCode.SYNC_TASK,
                StatusCode.CONFIG_TASK, StatusCode.BLACKLIST_TASK}) {
            assertTrue(task.getTag(), AlarmScheduler.hasStoredState(host.app, task));
        }
        assertTrue(SdkScheduler.isRegistered(host.app, StatusCode.DEFERRED_START));
        assertEquals(1, count(host, DatabaseKind.EVENTS, "__APP_STARTED__"));
        assertEquals(1, count(host, DatabaseKind.INSTALLS, ""));

        assertTrue(SdkAgent.appStarted(host.app, "key"));
        assertFalse(shadowOf(host.app).peekNextStartedService().hasExtra("MC"));
        host.deliver(new Intent(host.app, SdkService.class).putExtra("MC", StatusCode.DEFERRED_START.getCode()));
        host.settle();
        assertEquals(1, count(host, DatabaseKind.INSTALLS, ""));
    }

    @Test
    public void appStartedRefusesWrongInput() throws Exception {
        final SdkHost host = new SdkHost();
        try {
            SdkAgent.appStarted(null, "key");
            fail();
        } catch (NullPointerException expected) {
        }
        try {
            SdkAgent.appStarted(host.app, "");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            SdkAgent.appStarted(host.app);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        setAppKey(host, "manifest");
        assertTrue(SdkAgent.appStarted(host.app));
        assertEquals("manifest", SdkPrefs.loadAccessKey(host.app));
        assertNotNull(shadowOf(host.app).getNextStartedService());

        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName())
                .requestedPermissions = new String[0];
        assertFalse(SdkAgent.appStarted(host.app, "key"));
        assertNull(shadowOf(host.app).getNextStartedService());
    }

    @Test
    public void bootStartsTheServiceWithTheStoredKey() throws Exception {
        final SdkHost host = new SdkHost();
        final Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        new SdkBootReceiver().onReceive(host.app, boot);
        assertNull(shadowOf(host.app).getNextStartedService());

        final StubServer server = new StubServer(0, null, null, tmp.newFolder());
        server.start();
        try {
            host.setServer(server.getBaseUrl());
            SdkPrefs.saveAccessKey(host.app, "stored");
            new SdkBootReceiver().onReceive(host.app, boot);
            host.settle();
            assertEquals(1, count(host, DatabaseKind.EVENTS, "__APP_STARTED__"));
            host.setWifi(true);
            host.advance(0);
            assertTrue(server.received().stream().anyMatch(r -> r.path().equals("config")
                    && r.query().equals("key=stored")));
        } finally {
            server.stop();
        }
    }
}
