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

    public CacheEntry(byte[] bArr, long j) {
        this.refCount = 0;
        this.valueSets = new HashMap();
        this.data = bArr;
        this.timestamp = Long.valueOf(j);
        this.json = null;
        this.flags = Integer.valueOf(0);
    }

    public CacheEntry(int i, byte[] bArr, int i2, int i3) {
        this.refCount = 0;
        this.valueSets = new HashMap();
        this.id = Integer.valueOf(i);
        this.data = bArr;
        this.flags = Integer.valueOf(i2);
        this.refCount = i3;
    }

    public CacheEntry(int i, byte[] bArr, long j, int i2, byte[] bArr2, int i3) throws JSONException {
        this.refCount = 0;
        this.valueSets = new HashMap();
        this.id = Integer.valueOf(i);
        this.data = bArr;
        this.timestamp = Long.valueOf(j);
        this.flags = Integer.valueOf(i2);
        setJsonBytes(bArr2);
        this.refCount = i3;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(int i) {
        this.id = Integer.valueOf(i);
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

    public void setTag(String str) {
        this.tag = str;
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

    public void setJson(JSONObject jSONObject) {
        this.json = jSONObject;
    }

    public void setJsonBytes(byte[] bArr) throws JSONException {
        if (bArr == null) {
            this.json = null;
            return;
        }
        if (jsonNeedsDecoding(bArr)) {
            bArr = AesCrypto.decrypt(bArr);
        }
        this.json = new JSONObject(new String(gzipDecompress(bArr)));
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
    public void setItems(DetectedObject[] detectedObjectArr) {
        this.items = detectedObjectArr;
    }

    public void addValue(String str, String str2) {
        SortedSet sortedSet = (SortedSet) this.valueSets.get(str);
        if (sortedSet != null) {
            sortedSet.add(str2);
            return;
        }
        TreeSet treeSet = new TreeSet();
        treeSet.add(str2);
        this.valueSets.put(str, treeSet);
    }

    public boolean isEmpty() {
        return this.valueSets.isEmpty();
    }

    public SortedSet getValues(String str) {
        return (SortedSet) this.valueSets.get(str);
    }

    private static boolean needsDecoding(byte[] bArr) {
        return bArr[0] != 47;
    }

    private static boolean jsonNeedsDecoding(byte[] bArr) {
        return bArr[0] != 123 && (bArr[0] != 31 || bArr[1] != -117);
    }

    private static byte[] gzipCompress(byte[] bArr) {
        GZIPOutputStream gZIPOutputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(bArr);
            gZIPOutputStream.finish();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Logger.logException(49, e, 50, new Object[0]);
            return bArr;
        } finally {
            if (gZIPOutputStream != null) {
                try {
                    gZIPOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static byte[] gzipDecompress(byte[] bArr) {
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPInputStream gZIPInputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gZIPInputStream = new GZIPInputStream(new ByteArrayInputStream(bArr));
            byte[] bArr2 = new byte[65536];
            for (int read = gZIPInputStream.read(bArr2); read > 0; read = gZIPInputStream.read(bArr2)) {
                byteArrayOutputStream.write(bArr2, 0, read);
            }
            byteArrayOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Logger.logException(49, e, 51, new Object[0]);
            return bArr;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (gZIPInputStream != null) {
                try {
                    gZIPInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
