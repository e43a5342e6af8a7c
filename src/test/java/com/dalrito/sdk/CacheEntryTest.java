package com.dalrito.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalrito.sdk.util.AesCrypto;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheEntryTest {
    @Before
    public void loadKey() {
        AesCrypto.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedTextAndJsonSurviveTheRoundTrip() throws Exception {
        final CacheEntry stored = new CacheEntry(AesCrypto.encrypt("hello".getBytes()), 5L);
        stored.getJson().put("k", "v");
        final CacheEntry read = new CacheEntry(7, stored.getData(), 5L, 0, stored.getCompressedJson(), 0);
        assertEquals("hello", read.getText());
        assertEquals("v", read.getJson().getString("k"));
        assertFalse(Arrays.equals(stored.getCompressedJson(), stored.getCompressedJson()));
        assertEquals("/plain", new CacheEntry("/plain".getBytes(), 0L).getText());

        final ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
            out.write("{\"k\":1}".getBytes());
        }
        read.setJsonBytes(gzip.toByteArray());
        assertEquals(1, read.getJson().getInt("k"));
        read.setJsonBytes("{\"k\":2}".getBytes());
        assertEquals(2, read.getJson().getInt("k"));
    }

    @Test
    public void everyStoredRecordReadsBack() throws Exception {
        for (int i = 0; i < 600; i++) {
            final CacheEntry written = new CacheEntry(AesCrypto.encrypt(("record " + i).getBytes()), 0L);
            written.getJson().put("n", i);
            final CacheEntry read = new CacheEntry(i, written.getData(), 0L, 0, written.getCompressedJson(), 0);
            assertEquals("record " + i, read.getText());
            assertEquals(i, read.getJson().getInt("n"));
        }
    }
}
