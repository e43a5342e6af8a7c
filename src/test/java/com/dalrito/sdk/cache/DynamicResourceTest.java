package com.dalrito.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.content.SharedPreferences;

import com.dalrito.oca.ImageLoader;
import com.dalrito.oca.NativeHandle;
import com.dalrito.sdk.CParser;
import com.dalrito.sdk.CacheListener;
import com.dalrito.sdk.DPlugin;
import com.dalrito.sdk.JniException;
import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.SdkAgent;
import com.dalrito.sdk.SdkHost;
import com.dalrito.sdk.SdkService;
import com.dalrito.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DynamicResourceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File write(File dir, String path, String text) throws Exception {
        final File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    private static String sha1(String text) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes()));
    }

    private static CacheRegistry registry(SdkHost host) throws Exception {
        final Field field = host.worker().getClass().getDeclaredField("cacheRegistry");
        field.setAccessible(true);
        return (CacheRegistry) field.get(host.worker());
    }

    @Test
    public void configDownloadsChecksActivatesAndDeletes() throws Exception {
        final SdkHost host = new SdkHost();
        final File root = host.app.getDir("dyn", 0);
        write(root, "obj/old.bin", "old");
        write(root, "obj/keep.bin", "keep");
        new File(root, "obj/bad.bin").mkdirs();
        final SharedPreferences obj = host.app.getSharedPreferences("fvobj", 0);
        obj.edit().putInt("old", 1).putInt("keep", 3).commit();

        final File dyn = tmp.newFolder("dyn");
        write(dyn, "obj/face.2.bin", "face model");
        write(dyn, "dpm/car.1.dpm", "car model");
        write(dyn, "fid/fx.1.bin", "");
        final File config = write(tmp.getRoot(), "config.json", "{\"dyn\":{"
                + "\"obj\":{\"face.2.bin\":\"" + sha1("face model") + "\",\"keep.3.bin\":\"" + sha1("keep") + "\"},"
                + "\"dpm\":{\"car.1.dpm\":\"" + sha1("other") + "\"},\"fid\":{\"fx.1.bin\":\"" + sha1("") + "\"}},"
                + "\"del\":{\"obj\":[\"old.bin\"]}}");
        final StubServer server = new StubServer(0, config, dyn, tmp.newFolder("inbox"));
        server.start();
        try {
            host.setServer(server.getBaseUrl());
            host.setWifi(true);
            SdkAgent.appStarted(host.app, "key");
            host.settle();
            host.advance(1000);
            host.advance(1000);
        } finally {
            server.stop();
        }

        final List<String> paths = new ArrayList<>();
        for (StubServer.Received r : server.received()) {
            paths.add(r.path());
        }
        assertTrue(paths.contains("config"));
        assertTrue(paths.contains("dyn/obj/face.2.bin"));
        assertTrue(paths.contains("dyn/dpm/car.1.dpm"));
        assertFalse(paths.contains("dyn/obj/keep.3.bin"));

        assertTrue(new File(root, "obj/face.bin").isFile());
        assertFalse(new File(root, "obj/face.2.bin").exists());
        assertEquals(2, obj.getInt("face", 0));
        assertFalse(new File(root, "dpm/car.1.dpm").exists() || new File(root, "dpm/car.bin").exists());
        assertFalse(host.app.getSharedPreferences("fvdpm", 0).contains("car"));
        assertFalse(new File(root, "fid/fx.1.bin").exists() || new File(root, "fid/fx.bin").exists());
        assertFalse(new File(root, "obj/old.bin").exists() || obj.contains("old"));
        assertFalse(new File(root, "obj/bad.bin").exists());
        final StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("dalrito")) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString(), log.indexOf("[12] [79] obj face\n") >= 0);
        assertTrue(log.indexOf("[12] [234] obj old\n") >= 0);

        assertTrue(host.isStopped());
        host.deliver(new Intent(host.app, SdkService.class));
        final ObjectCache restarted = registry(host).getObjectCache();
        final JSONObject raw = new JSONObject();
        restarted.detect(new NativeHandle(), "face", raw, new JSONObject());
        restarted.detect(new NativeHandle(), "keep", raw, new JSONObject());
        restarted.detect(new NativeHandle(), "old", raw, new JSONObject());
        assertEquals("{\"face.2\":[],\"keep.3\":[]}", raw.toString());
    }

    @Test
    public void loadedCachesDetectForACaller() throws Exception {
        final SdkHost host = new SdkHost();
        RemoteConfig.init(host.app);
        final File root = tmp.getRoot();
        final File model = write(root, "obj/face.bin", "face model");
        write(root, "dpm/car.dpm", "car model");
        write(root, "fid/fx.bin", "fid module");
        final CacheRegistry registry = new CacheRegistry(host.app, root);
        registry.scanAll();
        assertTrue(registry.isReady());

        final NativeHandle frame = ImageLoader.load(model.getPath());
        final JSONObject audit = new JSONObject();
        final JSONObject all = registry.getObjectCache().detectAll(null, false, frame, false, null, audit);
        assertEquals(0, all.getJSONArray("face.0").length());
        assertTrue(audit.has("face.0"));
        final JSONObject baseline = new JSONObject();
        assertEquals(0, registry.getDpmCache().detect(frame, baseline).getJSONArray("car.0").length());
        assertTrue(baseline.has("[283]"));

        final DPlugin plugin = registry.getFidCache().getPlugin();
        final CParser parser = new CParser(new JSONObject());
        final JSONObject params = new JSONObject();
        assertTrue(plugin.extractTemplate(frame, plugin.detectFace(frame, parser, params), params).length > 0);
        try {
            plugin.detectFace(new NativeHandle(), parser, params);
            fail();
        } catch (JniException expected) {
        }
    }

    @Test
    public void deletedFidModuleIsUnloaded() throws Exception {
        final SdkHost host = new SdkHost();
        write(tmp.getRoot(), "fid/fx.bin", "fid module");
        host.app.getSharedPreferences("fvfid", 0).edit().putInt("fx", 1).commit();
        final FidCache fid = new CacheRegistry(host.app, tmp.getRoot()).getFidCache();
        fid.scan();
        assertTrue(fid.isLoaded());
        fid.update(null, new JSONArray("[\"fx.bin\"]"), null, "");
        fid.commit(new CacheListener() {
            @Override
            public void onEntryAdded(String cache, String tag) {
            }

            @Override
            public void onEntryRemoved(String cache, String tag) {
            }
        });
        assertFalse(fid.isLoaded());
    }
}
