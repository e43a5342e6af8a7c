package com.dalrito.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrito.sdk.RemoteConfig;
import com.dalrito.sdk.SdkHost;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExifImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // SOI, APP1 Exif (IFD0: width 40, height 30, orientation 6), SOF0 40x30, EOI
    private static byte[] jpeg() {
        final ByteBuffer b = ByteBuffer.allocate(96);
        b.putShort((short) 0xffd8).putShort((short) 0xffe1).putShort((short) 58);
        b.put("Exif\0\0MM\0*".getBytes()).putInt(8).putShort((short) 3);
        b.putShort((short) 0x100).putShort((short) 3).putInt(1).putInt(40 << 16);
        b.putShort((short) 0x101).putShort((short) 3).putInt(1).putInt(30 << 16);
        b.putShort((short) 0x112).putShort((short) 3).putInt(1).putInt(6 << 16);
        b.putInt(0);
        b.putShort((short) 0xffc0).putShort((short) 11).put((byte) 8).putShort((short) 30)
                .putShort((short) 40).put((byte) 1).put(new byte[3]);
        b.putShort((short) 0xffd9);
        final byte[] out = new byte[b.position()];
        b.flip().get(out);
        return out;
    }

    @Test
    public void readsExifFieldsOrientationAndOrientedImage() throws Exception {
        RemoteConfig.init(new SdkHost().app);
        final File file = tmp.newFile("p.jpg");
        Files.write(file.toPath(), jpeg());
        final ExifImage image = new ExifImage(file.getPath());

        final JSONObject json = image.getExifJson();
        assertEquals("40", json.getString("[168]"));
        assertEquals("30", json.getString("[167]"));
        assertEquals("[181]", json.getString("[185]"));
        assertEquals(6, image.getOrientation());

        final RemoteConfig config = RemoteConfig.getInstance();
        assertFalse(image.isSizeAllowed());
        config.applyRemoteValues(new JSONObject("{\"510\":\"40\",\"511\":\"30\"}"));
        assertTrue(image.isSizeAllowed());
        config.applyRemoteValues(new JSONObject("{\"511\":\"31\"}"));
        assertFalse(image.isSizeAllowed());

        assertNotNull(image.getImage());
        image.release();
        assertNull(new ExifImage(new File(tmp.getRoot(), "none.jpg").getPath()).getImage());
    }
}
