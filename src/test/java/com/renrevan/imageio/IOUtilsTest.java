/*
 * Checks IOUtils' WebP encoding, size-capped saving, white-to-transparent conversion and
 * frame-by-frame animation writing. These run on real bitmaps under native graphics. The noise and
 * encode helpers produce the reference bytes. saveWithinSize's output can then be compared byte
 * for byte with a direct encode at a known quality.
 */
package com.renrevan.imageio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IOUtilsTest {

    /**
     * Seed 1 makes the image the same on every run. Random opaque colours (alpha forced to 0xFF)
     * compress poorly, so each drop in quality clearly shrinks the output.
     */
    static Bitmap noise() {
        Random random = new Random(1);
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
        }
        return bitmap;
    }

    static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.encodeWebp(bitmap, quality, out);
        return out.toByteArray();
    }

    @Test
    public void qualityStepsStopAtTheFirstSizeThatFits() throws Exception {
        Bitmap bitmap = noise();
        byte[] q100 = encode(bitmap, 100), q95 = encode(bitmap, 95), q90 = encode(bitmap, 90);
        assertTrue(q100.length > q95.length && q95.length > q90.length);
        File file = File.createTempFile("sized", ".webp");
        IOUtils.saveWithinSize(bitmap, q95.length, 30, file);
        assertArrayEquals(q95, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aFileThatFitsAtNoQualityLeavesNothing() throws Exception {
        File file = File.createTempFile("sized", ".webp");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // With a 100-byte cap, no quality tried fits the noise image. The file that already
        // existed is then deleted rather than left with its old three bytes.
        IOUtils.saveWithinSize(noise(), 100, 30, file);
        assertFalse(file.exists());
    }

    @Test
    public void nativeEncoderWritesAStillWebp() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        byte[] webp = IOUtils.dojob1(bitmap, 80);
        // In a RIFF WebP file, bytes 8 to 11 hold the "WEBP" tag.
        assertEquals("WEBP", new String(webp, 8, 4));
        Bitmap decoded = BitmapFactory.decodeByteArray(webp, 0, webp.length);
        assertEquals(40, decoded.getWidth());
        assertEquals(20, decoded.getHeight());
        // Lossy encoding at quality 80 may shift the colour, so the centre pixel only needs to
        // stay mostly blue.
        assertTrue(Color.blue(decoded.getPixel(20, 10)) > 200 && Color.red(decoded.getPixel(20, 10)) < 50);
    }

    @Test
    public void whiteBecomesTransparentAndOtherColoursStay() {
        Bitmap bitmap = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.WHITE);
        bitmap.setPixel(1, 0, Color.RED);
        bitmap.setPixel(2, 0, 0xFFFEFEFE);
        IOUtils.dojob3(bitmap);
        // Only exact opaque white becomes 0, which is fully transparent. 0xFFFEFEFE, one step off
        // white, stays unchanged, so no near-white tolerance applies.
        assertEquals(0, bitmap.getPixel(0, 0));
        assertEquals(Color.RED, bitmap.getPixel(1, 0));
        assertEquals(0xFFFEFEFE, bitmap.getPixel(2, 0));
    }

    @Test
    public void writeFailuresReachTheCaller() throws Exception {
        File missing = new File(File.createTempFile("dir", "").getPath() + "/none/a.webp");
        // A parent folder that does not exist makes the write throw FileNotFoundException, which
        // reaches the caller.
        assertThrows(FileNotFoundException.class, () -> IOUtils.saveWithinSize(noise(), 100000, 30, missing));

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 25 so that encodeWebp takes its path for that API level. The
        // finally block restores the real value even if the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            // A stream whose every write throws makes encodeWebp return false instead of throwing.
            assertFalse(IOUtils.encodeWebp(noise(), 80, new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    throw new IOException("full");
                }
            }));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void aFrameThatFailsToRenderEndsTheAnimation() throws Exception {
        File file = File.createTempFile("anim", ".webp");
        // The callback is asked for frames in order and returns 0, then 100. The third call
        // throws, so 200 and -1 are never reached. call is a one-element array so the lambda can
        // advance its counter.
        int[] times = {0, 100, -2, 200, -1};
        int[] call = {0};
        int frames = IOUtils.encodeAnimation(32, 32, 50, file.getPath(), (Canvas canvas) -> {
            int t = times[call[0]++];
            if (t == -2) throw new FileNotFoundException("frame");
            return t;
        });
        // Only the two frames drawn before the failure count.
        assertEquals(2, frames);
    }
}
