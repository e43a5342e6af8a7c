package com.dalrito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.dalrito.server.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkRunTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SdkHost host;
    private StubServer server;

    static final List<String> calls = new ArrayList<>();

    public static class Component extends SdkComponent {
        public Component(Context context) {
            super(context);
            calls.add("new " + context.getPackageName());
        }

        @Override
        public void onIntent(Intent intent) {
            calls.add("intent " + intent.getStringExtra("x"));
        }

        @Override
        public void onConfig(JSONObject config) {
            calls.add("config " + config);
        }

        @Override
        public JSONArray collectData() {
            calls.add("collect");
            return new JSONArray().put("data");
        }

        @Override
        public void onStop() {
            calls.add("stop");
        }
    }

    @Before
    public void setUp() throws Exception {
        host = new SdkHost();
        calls.clear();
        final File config = tmp.newFile();
        Files.writeString(config.toPath(), "{\"cfg\":{\"239\":\"300000\"}}");
        server = new StubServer(0, config, null, tmp.newFolder());
        server.start();
        host.setServer(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject report() throws Exception {
        for (StubServer.Received r : server.received()) {
            if (r.path().equals("report")) {
                return new JSONObject(r.body());
            }
        }
        return null;
    }

    @Test
    public void appClosedEndsTheSessionAndStopsTheService() throws Exception {
        SdkAgent.appStarted(host.app, "key");
        host.settle();
        final AnalyticsDatabase analytics = AnalyticsDatabase.getInstance(host.app);
        for (int i = 0; i < 2; i++) {
            analytics.insertEvent(new JSONObject().put("n", i));
            analytics.insertRequestPayload(new JSONArray().put(i));
        }
        SdkAgent.appClosed(host.app);
        host.advance(29000);
        assertEquals(null, report());
        host.advance(1000);
        assertFalse(host.isStopped());
        host.advance(0);
        final JSONObject report = report();
        final JSONObject sm = report.getJSONObject("sm");
        assertTrue(sm.getJSONObject(sm.keys().next()).getBoolean("[152]"));
        final JSONObject mi = report.getJSONObject("mi");
        assertEquals("mem", mi.getJSONArray(mi.keys().next()).get(0));
        assertEquals(2, report.getJSONObject("ci").length());
        assertEquals(2, report.getJSONObject("rp").length());
        assertTrue(host.isStopped());
    }

    @Test
    public void timestampsKeepTheirMilliseconds() {
        long before;
        long after;
        String stamp;
        do {
            before = System.currentTimeMillis();
            stamp = DeviceInfo.currentTimestamp();
            after = System.currentTimeMillis();
        } while (before != after || after % 1000 >= 100);
        assertEquals(String.format("%d.%03d", after / 1000, after % 1000), stamp);
    }

    @Test
    public void backoffRunsNoTask() throws Exception {
        new SdkPrefs(host.app, false).setState(ServiceState.BACKOFF.getCode(), 600000);
        host.setWifi(true);
        SdkAgent.appStarted(host.app, "key");
        host.settle();
        SdkAgent.appClosed(host.app);
        host.advance(31000);
        assertEquals(0, server.received().size());
    }

    @Test
    public void componentIsCreatedAndCalled() throws Exception {
        SdkPrefs.saveSecondaryClass(host.app, Component.class);
        host.setWifi(true);
        SdkAgent.appStarted(host.app, "key");
        host.settle();
        assertEquals("new " + host.app.getPackageName(), calls.get(0));
        host.deliver(new Intent(host.app, SdkService.class).putExtra("x", "hi"));
        host.advance(0);
        host.advance(300000);
        host.advance(0);
        assertTrue(calls.contains("intent hi"));
        assertTrue(calls.contains("config {\"239\":\"300000\"}"));
        assertTrue(calls.contains("collect"));
        assertEquals("[\"data\"]", report().getJSONArray("cd").toString());
        assertEquals("stop", calls.get(calls.size() - 1));
        assertTrue(host.isStopped());
    }
}
