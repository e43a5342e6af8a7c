package com.dalrito.sdk;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DpmDetectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String model(String text) throws Exception {
        final File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    @Test
    public void readsConfExtAcrossChunksWithDefaults() throws Exception {
        final String[] models = {
            model("x".repeat(4092) + "<ConfExt sc=\"0.5\"\n si=\"3\"/>"),
            model("<model/>"),
            model("x".repeat(4080) + "<ConfExt si='2'></ConfExt> sc=\"0.9\""),
        };
        final float[] sc = new float[3];
        final int[] si = new int[3];
        // the parsed values go only to the engine, so the detector's own reading is called
        final Method load = DpmDetector.class.getDeclaredMethod("loadConfig", String[].class, float[].class, int[].class);
        load.setAccessible(true);
        load.invoke(new DpmDetector(models, new String[3]), models, sc, si);
        assertArrayEquals(new float[] {0.5f, 0.2f, 0.2f}, sc, 0f);
        assertArrayEquals(new int[] {3, 0, 2}, si);
    }
}
