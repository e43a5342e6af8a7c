package com.dalrito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalrito.sdk.storage.IdentityProvider;
import com.dalrito.server.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SdkHost host;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        server = new StubServer(0, null, null, tmp.newFolder());
        server.start();
        host.setServer(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject crash() throws Exception {
        final StubServer.Received r = server.await("crash", 10000);
        return new JSONObject(r.body());
    }

    @Test
    public void serviceFailureIsReportedAndStopsTheService() throws Exception {
        SdkStartTest.setAppKey(host, "app");
        SdkAgent.appStarted(host.app, "key");
        host.settle();
        assertFalse(host.isStopped());
        host.service().onStartCommand(new Intent().putExtra("MC", 4242).putExtra("PID", "pid"), 0, 9);
        final JSONObject crash = crash();
        assertTrue(crash.getString("error").contains("[189] 4242"));
        assertEquals("app", crash.getString("source"));
        assertEquals("pid", crash.getString("detail"));
        assertEquals(IdentityProvider.getInstance(host.app).getId(), crash.getString("device_id"));
        assertFalse(crash.has("android_id"));

        host.worker().join(10000);
        assertFalse(host.worker().isAlive());
        for (int i = 0; i < 1000 && !host.isStopped(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(host.isStopped());
    }

    @Test
    public void startFailureIsReported() throws Exception {
        final ContextWrapper background = new ContextWrapper(host.app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service");
            }
        };
        assertFalse(SdkAgent.appStarted(background, "key"));
        final JSONObject crash = crash();
        assertTrue(crash.getString("error").contains("Not allowed to start service"));
        assertEquals("key", crash.getString("source"));
    }
}
