package com.dalrito.sdk.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.SdkAgent;
import com.dalrito.sdk.SdkHost;
import com.dalrito.sdk.StatusCode;
import com.dalrito.sdk.storage.SqliteQueue;
import com.dalrito.server.StubServer;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportQueueTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Starts the SDK on the server url, with maxRetries (230) and a 1 ms HTTP retry delay (231)
    private static SdkHost startOn(String url, int maxRetries) throws Exception {
        final SdkHost host = new SdkHost();
        host.setServer(url);
        RemoteConfig.init(host.app);
        RemoteConfig.getInstance().applyRemoteValues(new JSONObject("{\"230\":" + maxRetries + ",\"231\":1}"));
        assertTrue(SdkAgent.appStarted(host.app, "key"));
        host.settle();
        return host;
    }

    private static QueuedRequest head(SdkHost host) {
        final SqliteQueue queue = ReportQueue.openQueue(host.app);
        try {
            return (QueuedRequest) queue.peek();
        } finally {
            queue.close();
        }
    }

    // a port where nothing listens
    private int downPort() throws Exception {
        final StubServer server = new StubServer(0, null, null, tmp.newFolder());
        server.start();
        server.stop();
        return server.getPort();
    }

    private static boolean failureHandled() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dalrito")) {
            if (item.msg.startsWith("[1] [46] " + StatusCode.DEVICE_PAYLOAD.getTag())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void downServerIsRetriedWithGrowingDelayThenDelivered() throws Exception {
        final int port = downPort();
        final SdkHost host = startOn("http://127.0.0.1:" + port, 2);
        host.advance(1000);
        QueuedRequest entry = head(host);
        assertEquals(StatusCode.DEVICE_PAYLOAD, entry.type);
        assertEquals(1, entry.retryCount);
        final int delay = entry.delay;
        assertTrue(delay >= 2 * 900000);
        host.advance(899000);
        assertEquals(1, head(host).retryCount);
        host.advance(1000);
        entry = head(host);
        assertEquals(2, entry.retryCount);
        assertTrue(entry.delay >= 2 * delay);

        final StubServer server = new StubServer(port, null, null, tmp.newFolder());
        server.start();
        try {
            host.advance(delay);
            assertNotNull(server.await("device", 0));
            // queued behind it by SyncTask on its own alarm (uploadIntervalMs), no APP_CLOSED here
            assertNotNull(server.await("events", 0));
            assertNull(head(host));
            assertTrue(host.isStopped());
            assertFalse(failureHandled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void downServerIsDroppedAfterMaxRetries() throws Exception {
        final SdkHost host = startOn("http://127.0.0.1:" + downPort(), 1);
        host.advance(1000);
        assertEquals(1, head(host).retryCount);
        assertFalse(failureHandled());
        host.advance(900000);
        final QueuedRequest entry = head(host);
        assertTrue(entry == null || entry.type != StatusCode.DEVICE_PAYLOAD);
        assertTrue(failureHandled());
    }

    @Test
    public void clientErrorDropsTheEntryAndTheQueueMovesOn() throws Exception {
        final StubServer server = new StubServer(0, null, null, tmp.newFolder());
        server.start();
        try {
            final SdkHost host = startOn(server.getBaseUrl() + "/gone", 2);
            final String dropped = head(host).data;
            host.advance(1000);
            assertEquals(1, server.received().size());
            assertEquals(404, server.received().get(0).status());
            assertTrue(failureHandled());
            // the service started again meanwhile and queued a new device payload: it goes next
            final QueuedRequest next = head(host);
            assertNotEquals(dropped, next.data);
            assertEquals(0, next.retryCount);
            host.advance(1000);
            assertEquals(2, server.received().size());
            assertEquals("gone/device", server.received().get(1).path());
        } finally {
            server.stop();
        }
    }
}
