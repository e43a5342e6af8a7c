package com.dalrito.sdk;

import static org.junit.Assert.assertEquals;

import com.dalrito.sdk.util.AesCrypto;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheEntryTest {

    @Test
    public void storedTextAndJsonSurviveTheRoundTrip() throws Exception {
        final CacheEntry stored = new CacheEntry(AesCrypto.encrypt("hello".getBytes()), 5L);
        stored.getJson().put("k", "v");
        final CacheEntry read = new CacheEntry(7, stored.getData(), 5L, 0, stored.getCompressedJson(), 0);
        assertEquals("hello", read.getText());
        assertEquals("v", read.getJson().getString("k"));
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
}
