package com.dalrito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Looper;

import com.dalrito.sdk.conversion.PocketMathConversion;
import com.dalrito.sdk.conversion.SmadexConversion;
import com.dalrito.sdk.storage.IdentityProvider;
import com.dalrito.server.StubServer;

import java.time.Duration;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static class Screen extends Activity {
    }

    private static SdkHost started() {
        final SdkHost host = new SdkHost();
        assertTrue(SdkAgent.appStarted(host.app, "key"));
        host.settle();
        return host;
    }

    private static String stored(SdkHost host, DatabaseKind kind) {
        final Cursor c = AppEventDatabase.getInstance(host.app, kind).getReadableDatabase()
                .rawQuery("SELECT d FROM AE3", null);
        final StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append('\n');
        }
        c.close();
        return rows.toString();
    }

    private static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void eventsReportAndDeviceReachTheServer() throws Exception {
        final StubServer server = new StubServer(0, null, null, tmp.newFolder());
        server.start();
        try {
            final SdkHost host = new SdkHost();
            host.setServer(server.getBaseUrl());
            assertTrue(SdkAgent.appStarted(host.app, "key"));
            host.settle();
            final EventTracker tracker = SdkAgent.getEventTracker();
            tracker.sendRevenueEvent("EUR", 1.5f, "coins");
            tracker.sendEvent("level");
            tracker.sendEvent("time", 30);
            tracker.sendSocialEvent("shared");
            tracker.sendAdEvent("net", AdFormat.VIDEO, AdAction.CLICK);
            SdkAgent.event(host.app, "tap", 3);
            host.settle();
            SdkAgent.appClosed(host.app);
            host.advance(31000);
            host.advance(31000);

            final String id = IdentityProvider.getInstance(host.app).getId();
            final String stamp = ",\"app_key\":\"key\",\"package\":\"" + host.app.getPackageName()
                    + "\",\"device_id\":\"" + id + "\",\"app_ver\":\"1.0\"}";
            final StringBuilder events = new StringBuilder();
            for (StubServer.Received r : server.received()) {
                if (r.path().equals("events")) {
                    assertTrue(r.body().startsWith("Android " + Build.VERSION.RELEASE + "\n"));
                    events.append(r.body().substring(r.body().indexOf('\n') + 1)).append('\n');
                }
            }
            final String[] lines = events.toString().split("\n");
            for (String line : lines) {
                assertTrue(line, line.endsWith(stamp));
            }
            assertEquals(8, lines.length);
            for (String event : new String[] {"\"binary\",\"name\":\"__APP_STARTED__\"",
                    "\"trans\",\"cur\":\"EUR\",\"valf\":1.5,\"name\":\"coins\"",
                    "\"binary\",\"name\":\"level\"", "\"accum\",\"name\":\"time\",\"vall\":30",
                    "\"social\",\"name\":\"shared\"", "\"ad\",\"adnet\":\"net\",\"adfmt\":4,\"adact\":3",
                    "\"accum\",\"name\":\"tap\",\"vall\":3", "\"first\",\"inst\""}) {
                assertEquals(event, 1, count(events.toString(), "{\"class\":" + event));
            }

            final JSONObject report = new JSONObject(server.await("report", 0).body());
            assertEquals("key", report.getString("app_key"));
            assertEquals(id, report.getString("device_id"));
            final JSONObject sessions = report.getJSONObject("sm");
            assertEquals(1, sessions.length());
            assertTrue(sessions.getJSONObject(sessions.keys().next()).getBoolean("[152]"));
            final JSONObject metrics = report.getJSONObject("mi");
            assertEquals("mem", metrics.getJSONArray(metrics.keys().next()).getString(0));
            assertTrue(report.has("ci") && report.has("rp") && report.has("mwt") && report.has("bl"));
            final JSONArray stats = report.getJSONArray("st");
            assertEquals(10, stats.length());
            assertEquals(1, stats.getInt(2));
            assertEquals(1, stats.getInt(4));

            final JSONObject device = new JSONObject(server.await("device", 0).body());
            assertEquals(id, device.getString("device_id"));
            assertEquals(host.app.getPackageName(), device.getString("package"));

            // what was queued is cleared
            assertEquals("", stored(host, DatabaseKind.EVENTS) + stored(host, DatabaseKind.INSTALLS));
            assertEquals(0, AnalyticsDatabase.getInstance(host.app).loadSessionMetrics().length());
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedInputsThrowAndStoreNothing() {
        final SdkHost host = started();
        final EventTracker tracker = SdkAgent.getEventTracker();
        final String name = new String(new char[128]).replace('\0', 'n');
        final String network = name.substring(0, 32);
        for (Runnable call : new Runnable[] {
                () -> tracker.sendRevenueEvent("EURO", 1f, "item"),
                () -> tracker.sendRevenueEvent("EU", 1f, "item"),
                () -> tracker.sendRevenueEvent("EUR", 1f, name + "x"),
                () -> tracker.sendEvent(name + "x"),
                () -> tracker.sendEvent(name + "x", 1),
                () -> tracker.sendSocialEvent(name + "x"),
                () -> tracker.sendAdEvent(network + "x", AdFormat.BANNER, AdAction.CLICK)}) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        tracker.sendEvent(name);
        tracker.sendAdEvent(network, AdFormat.BANNER, AdAction.CLICK);
        host.settle();
        final String rows = stored(host, DatabaseKind.EVENTS);
        assertEquals(3, count(rows, "\n"));
        assertTrue(rows.contains("\"name\":\"" + name + "\""));
        assertTrue(rows.contains("\"adnet\":\"" + network + "\""));
    }

    @Test
    public void activityTrackerMarksFirstStartAndLastStop() {
        final SdkHost host = started();
        final ActivityController<Screen> main =
                Robolectric.buildActivity(Screen.class, new Intent(Intent.ACTION_MAIN)).create().start();
        final ActivityController<Screen> other = Robolectric.buildActivity(Screen.class).create().start();
        main.stop();
        other.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        host.settle();
        String rows = stored(host, DatabaseKind.EVENTS);
        assertEquals(1, count(rows, "__ON_START__"));
        assertTrue(rows.contains("\"name\":\"__ON_START__MAIN\""));
        assertFalse(rows.contains("__ON_STOP__"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        host.settle();
        rows = stored(host, DatabaseKind.EVENTS);
        assertEquals(1, count(rows, "\"name\":\"__ON_STOP__\""));
    }

    @Test
    public void quickReturnTakesTheStoppedActivitysPlace() {
        final SdkHost host = started();
        for (int visit = 1; visit <= 2; visit++) {
            Robolectric.buildActivity(Screen.class).create().start().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            Robolectric.buildActivity(Screen.class).create().start().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            host.settle();
            final String rows = stored(host, DatabaseKind.EVENTS);
            assertEquals(visit, count(rows, "\"name\":\"__ON_START__"));
            assertEquals(visit, count(rows, "\"name\":\"__ON_STOP__\""));
        }
    }

    @Test
    public void installReferrerIsStoredAndToldToTheConversions() {
        final SdkHost host = new SdkHost();
        final String referrer = "utm_source=test" + System.nanoTime();
        host.app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(host.app.getPackageName()).putExtra("referrer", referrer));
        host.settle();
        assertTrue(stored(host, DatabaseKind.INSTALLS).contains(
                "\"class\":\"ref\",\"ref\":\"" + referrer + "\""));
        assertEquals(referrer, SmadexConversion.getLastReferrer());
        assertEquals(referrer, PocketMathConversion.getLastReferrer());
    }
}
