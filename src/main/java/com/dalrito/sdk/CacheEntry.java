package com.dalrito.sdk;

import com.dalrito.oca.DetectedObject;
import com.dalrito.sdk.util.AesCrypto;
import com.dalrito.sdk.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheEntry implements DetectionTarget {
    private Integer id = null;
    private int refCount;
    private String tag = null;
    private String text = null;
    private Long timestamp = null;
    private byte[] data = null;
    private JSONObject json = null;
    private Integer flags = null;
    private DetectedObject[] items;
    private Map valueSets;

    public CacheEntry(byte[] data, long timestamp) {
        this.refCount = 0;
        this.valueSets = new HashMap();
        this.data = data;
        this.timestamp = timestamp;
        this.json = null;
        this.flags = 0;
    }

    public CacheEntry(int id, byte[] data, int flags, int refCount) {
        this.refCount = 0;
        this.valueSets = new HashMap();
        this.id = id;
        this.data = data;
        this.flags = flags;
        this.refCount = refCount;
    }

    public CacheEntry(int id, byte[] data, long timestamp, int flags, byte[] jsonBytes, int refCount) throws JSONException {
        this.refCount = 0;
        this.valueSets = new HashMap();
        this.id = id;
        this.data = data;
        this.timestamp = timestamp;
        this.flags = flags;
        setJsonBytes(jsonBytes);
        this.refCount = refCount;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getFlags() {
        return this.flags;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public String getText() {
        if (this.text == null) {
            this.text = new String(needsDecoding(this.data) ? AesCrypto.decrypt(this.data) : this.data);
        }
        return this.text;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public byte[] getData() {
        if (this.data == null) {
            this.data = AesCrypto.encrypt(this.text.getBytes());
        }
        return this.data;
    }

    public JSONObject getJson() {
        if (this.json == null) {
            this.json = new JSONObject();
        }
        return this.json;
    }

    public byte[] getCompressedJson() {
        if (this.json != null) {
            return AesCrypto.encrypt(gzipCompress(this.json.toString().getBytes()));
        }
        return null;
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    public void setJsonBytes(byte[] bytes) throws JSONException {
        if (bytes == null) {
            this.json = null;
            return;
        }
        if (jsonNeedsDecoding(bytes)) {
            bytes = AesCrypto.decrypt(bytes);
        }
        this.json = new JSONObject(new String(gzipDecompress(bytes)));
    }

    public int getRefCount() {
        return this.refCount;
    }

    public void incrementRef() {
        this.refCount++;
    }

    public void decrementRef() {
        this.refCount--;
    }

    @Override
    public void setItems(DetectedObject[] items) {
        this.items = items;
    }

    public void addValue(String key, String value) {
        SortedSet values = (SortedSet) this.valueSets.get(key);
        if (values != null) {
            values.add(value);
            return;
        }
        TreeSet newValues = new TreeSet();
        newValues.add(value);
        this.valueSets.put(key, newValues);
    }

    public boolean isEmpty() {
        return this.valueSets.isEmpty();
    }

    public SortedSet getValues(String key) {
        return (SortedSet) this.valueSets.get(key);
    }

    private static boolean needsDecoding(byte[] data) {
        return data[0] != 47;
    }

    private static boolean jsonNeedsDecoding(byte[] bytes) {
        return bytes[0] != 123 && (bytes[0] != 31 || bytes[1] != -117);
    }

    private static byte[] gzipCompress(byte[] data) {
        GZIPOutputStream gzip = null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(buffer);
            gzip.write(data);
            gzip.finish();
            return buffer.toByteArray();
        } catch (IOException e) {
            Logger.logException(49, e, 50);
            return data;
        } finally {
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static byte[] gzipDecompress(byte[] data) {
        ByteArrayOutputStream buffer = null;
        GZIPInputStream gzip = null;
        try {
            buffer = new ByteArrayOutputStream();
            gzip = new GZIPInputStream(new ByteArrayInputStream(data));
            byte[] chunk = new byte[65536];
            for (int read = gzip.read(chunk); read > 0; read = gzip.read(chunk)) {
                buffer.write(chunk, 0, read);
            }
            buffer.flush();
            return buffer.toByteArray();
        } catch (IOException e) {
            Logger.logException(49, e, 51);
            return data;
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                }
            }
            if (gzip != null) {
                try {
                    gzip.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
