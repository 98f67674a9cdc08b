/*
 * Checks StickerConverter on real image data. Still images become 512x512 WebP under 100 KiB with
 * white made transparent. Animated GIF, WebP and APNG sources become animated 512x512 WebP under
 * 500 KiB that keep each frame's time, and convert returns whether its output is animated.
 * isAnimatedFile and isAnimatedUri are checked to agree on the same inputs. Native graphics mode
 * makes Bitmap pixels, compression and decoding work on real pixels, which the still test reads
 * back.
 */
package com.renrevan.lovestickerswautils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Inputs: anim.gif, anim.webp and anim.png (APNG), 40x30, frames red, blue, green for 100, 200, 300 ms;
 * one.png, an APNG of one 2x2 frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerConverterTest {
    final Context context = RuntimeEnvironment.getApplication();

    File resource(String name) throws Exception {
        // The name becomes the temp file's suffix, so the extension is kept. The resource is
        // looked up relative to this class's package, and a missing one makes Files.copy throw.
        File file = File.createTempFile("src", name);
        try (InputStream in = getClass().getResourceAsStream(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    File still(Bitmap.CompressFormat format) throws Exception {
        // Draws a 300x150 white image with a red block over x 100..199 and y 50..99, the middle
        // third each way.
        Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 100; x < 200; x++) {
            for (int y = 50; y < 100; y++) bitmap.setPixel(x, y, Color.RED);
        }
        File file = File.createTempFile("still", ".img");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file;
    }

    static int le(byte[] b, int at, int n) {
        int v = 0;
        // Reads little-endian, so the last byte is the most significant: bytes FF 01 00 with n 3
        // give 0x0001FF, which is 511.
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[at + i] & 0xFF);
        return v;
    }

    /** Checks a 512x512 animated WebP within 500 KiB and returns its frame times. */
    static List<Integer> animation(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        assertTrue(b.length < 500 * 1024);
        // Bytes 8 to 11 of a RIFF file name its form. The chunk walk starts at 12, after RIFF, the
        // size and WEBP.
        assertEquals("WEBP", new String(b, 8, 4));
        List<Integer> times = new ArrayList<>();
        // Each chunk is a 4-byte id and a 4-byte little-endian size, followed by its data padded
        // to an even length. So a size of 9 moves p forward by 8 + 10 bytes.
        for (int p = 12; p + 8 <= b.length; p += 8 + ((le(b, p + 4, 4) + 1) & ~1)) {
            String id = new String(b, p, 4);
            if (id.equals("VP8X")) {
                // VP8X stores canvas width and height minus one, 3 bytes each, after 4 bytes of
                // flags. So 511 read here means 512.
                assertEquals(512, le(b, p + 12, 3) + 1);
                assertEquals(512, le(b, p + 15, 3) + 1);
            } else if (id.equals("ANMF")) {
                // In ANMF data, the frame duration in ms comes after the 3-byte x, y, width and
                // height fields, 12 bytes in, hence p + 8 + 12.
                times.add(le(b, p + 20, 3));
            }
        }
        return times;
    }

    @Test
    public void stillStickerBecomes512WebpWithWhiteMadeTransparent() throws Exception {
        File dst = File.createTempFile("dst", ".webp");
        // convert returns false when it writes a still result.
        assertFalse(StickerConverter.convert(context, still(Bitmap.CompressFormat.PNG), dst));
        assertTrue(dst.length() <= 100 * 1024);
        Bitmap out = BitmapFactory.decodeFile(dst.getAbsolutePath());
        assertEquals(512, out.getWidth());
        assertEquals(512, out.getHeight());
        // Under any centered scaling, (10, 256) comes from the white band left of the red block
        // and (256, 256) from the block's center. So the first must be transparent and the second
        // opaque red.
        assertEquals(0, Color.alpha(out.getPixel(10, 256)));
        int red = out.getPixel(256, 256);
        assertTrue(Color.alpha(red) == 255 && Color.red(red) > 200 && Color.green(red) < 60);
    }

    @Test
    public void animatedGifFramesAndTimesReachTheEncoder() throws Exception {
        File dst = File.createTempFile("dst", ".webp");
        assertTrue(StickerConverter.convert(context, resource("anim.gif"), dst));
        assertEquals(Arrays.asList(100, 200, 300), animation(dst));
    }

    @Test
    public void animatedWebpBecomesAnimated512Webp() throws Exception {
        File dst = File.createTempFile("dst", ".webp");
        assertTrue(StickerConverter.convert(context, resource("anim.webp"), dst));
        assertEquals(Arrays.asList(100, 200, 300), animation(dst));
    }

    @Test
    public void apngBecomesAnimated512Webp() throws Exception {
        File dst = File.createTempFile("dst", ".webp");
        assertTrue(StickerConverter.convert(context, resource("anim.png"), dst));
        assertEquals(Arrays.asList(100, 200, 300), animation(dst));
        // An APNG of one frame is written still.
        File still = File.createTempFile("dst", ".webp");
        assertFalse(StickerConverter.convert(context, resource("one.png"), still));
        assertEquals(512, BitmapFactory.decodeFile(still.getAbsolutePath()).getWidth());
    }

    @Test
    public void animatedKindsAreToldApart() throws Exception {
        File png = still(Bitmap.CompressFormat.PNG), webp = still(Bitmap.CompressFormat.WEBP);
        assertTrue(StickerConverter.isAnimatedFile(context, resource("anim.gif")));
        assertTrue(StickerConverter.isAnimatedFile(context, resource("anim.webp")));
        assertTrue(StickerConverter.isAnimatedFile(context, resource("anim.png")));
        assertFalse(StickerConverter.isAnimatedFile(context, png));
        assertFalse(StickerConverter.isAnimatedFile(context, webp));
        assertTrue(StickerConverter.isAnimatedUri(context, Uri.fromFile(resource("anim.webp"))));
        assertTrue(StickerConverter.isAnimatedUri(context, Uri.fromFile(resource("anim.png"))));
        assertFalse(StickerConverter.isAnimatedUri(context, Uri.fromFile(png)));
        assertFalse(StickerConverter.isAnimatedUri(context, Uri.fromFile(webp)));
        assertTrue(StickerConverter.isAnimatedUri(context, Uri.fromFile(resource("anim.gif"))));
        // A GIF of one frame is still, as convert writes it.
        File gif = File.createTempFile("still", ".gif");
        // smile_b_1 is opened raw, as its file bytes rather than a decoded drawable, and copied
        // under a .gif name.
        try (InputStream in = context.getResources().openRawResource(com.renrevan.happylove.R.drawable.smile_b_1)) {
            Files.copy(in, gif.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertFalse(StickerConverter.isAnimatedFile(context, gif));
        assertFalse(StickerConverter.isAnimatedUri(context, Uri.fromFile(gif)));
    }
}
