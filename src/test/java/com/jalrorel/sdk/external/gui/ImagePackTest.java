package com.jalrorel.sdk.external.gui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalrorel.sdk.android.AppCtrl;

import host.MidpRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidpRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePackTest {

    /** A loaded pack's 1x1 red image turns green when the palette's hue is turned by 120. */
    @Test
    public void aNewPaletteRecoloursTheLoadedImages() throws Exception {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).create().get();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream pack = new DataOutputStream(bytes);
        pack.writeInt(1212631373);
        pack.write(new byte[] { 0, 0, 0, 9 });
        pack.write(1); // one palette: red, no tRNS
        final byte[] plte = withCrc("PLTE", new byte[] { (byte) 255, 0, 0 });
        pack.write(plte.length);
        pack.write(plte);
        pack.write(0);
        pack.write(new byte[] { 1, 0, 1, 1 }); // one image, palette 0, 1x1
        final Deflater deflater = new Deflater();
        deflater.setInput(new byte[] { 0, 0 }); // filter 0, colour 0
        deflater.finish();
        final byte[] z = new byte[64];
        final int n = deflater.deflate(z);
        final byte[] idat = withCrc("IDAT", java.util.Arrays.copyOf(z, n));
        pack.write(idat.length);
        pack.write(idat);
        final ImagePack images = new ImagePack(new ByteArrayInputStream(bytes.toByteArray()));
        final int[] pixel = new int[1];
        images.getImage(0).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFFFF0000, pixel[0]);
        images.setNewHSLPalette(120, 0, 0, false);
        images.getImage(0).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFF00FF00, pixel[0]);
    }

    private static byte[] withCrc(String type, byte[] data) {
        final CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        final byte[] r = java.util.Arrays.copyOf(data, data.length + 4);
        for (int i = 0; i < 4; i++) {
            r[data.length + i] = (byte) (crc.getValue() >>> (24 - 8 * i));
        }
        return r;
    }
}
