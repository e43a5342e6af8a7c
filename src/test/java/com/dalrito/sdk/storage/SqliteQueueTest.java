package com.dalrito.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.SdkHost;

import java.util.NoSuchElementException;

import lombok.SneakyThrows;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteQueueTest {

    @SneakyThrows
    private static Object parse(String text) {
        return new JSONObject(text).getInt("n");
    }

    @Test
    public void keepsFifoOrderAndSkipsEntriesThatDoNotDeserialize() {
        final SdkHost host = new SdkHost();
        RemoteConfig.init(host.app);
        final SqliteQueue queue = new SqliteQueue(host.app, "q.db",
                RemoteConfig.getInstance().diskQuota, SqliteQueueTest::parse);
        assertTrue(queue.isEmpty());
        assertNull(queue.peek());
        assertNull(queue.poll());
        assertThrows(NoSuchElementException.class, queue::remove);
        assertFalse(queue.updateEntry("{n:9}"));

        for (String text : new String[] {"{n:1}", "{n:2}", "garbled", "{n:4}"}) {
            queue.add(text);
        }
        assertEquals(4, queue.size());
        final Object[] all = queue.toArray();
        assertEquals(1, all[0]);
        assertEquals(2, all[1]);
        assertEquals(4, all[2]);

        assertEquals(1, queue.peek());
        assertTrue(queue.updateEntry("{n:0}"));
        assertEquals(0, queue.element());
        assertEquals(0, queue.poll());
        assertEquals(2, queue.remove());
        assertNull(queue.poll());
        assertEquals(1, queue.size());
        assertEquals(4, queue.poll());
        assertTrue(queue.isEmpty());
    }
}
