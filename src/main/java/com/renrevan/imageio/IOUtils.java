package com.renrevan.imageio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Functions for encoding bitmaps to webp.
 */
public class IOUtils {

    /**
     * Uses the platform encoder from API 26 (O) on. Below that it calls the native encoder under
     * lock, so it never runs alongside encodeAnimation. Returns false when the image could not be
     * encoded or written to out.
     */
    public static boolean encodeWebp(Bitmap in, int quality, OutputStream out) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return in.compress(Bitmap.CompressFormat.WEBP, quality, out);
        }else {
            byte[]bytes;
            synchronized (lock) {
                bytes = dojob1(in, quality);
            }
            try {
                // A write failure is printed and reported as false, as out is incomplete.
                out.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Save bitmap as webp file, at decreasing quality until size is lower than maxSizeBytes
     *
     * @param bitmap The Bitmap
     * @param maxSizeBytes file size in bytes (!)
     * @param minimumQuality 0-100
     * @param outputFile output file
     * @throws FileNotFoundException when the file cannot be opened or written; no file is left
     */
    public static void saveWithinSize(Bitmap bitmap, int maxSizeBytes, int minimumQuality, File outputFile)
            throws FileNotFoundException {
        if (outputFile.exists()) {
            if (!outputFile.delete())
                Log.e("WebP", "failed to delete " + outputFile.getAbsolutePath());
        }
        // Quality steps down by 5 from 100 and stops at the first size that fits. With
        // minimumQuality 72 it tries 100, 95 and so on down to 75. An oversized file is deleted
        // each time, so if no level fits, no file is left.
        for (int qualityLevel = 100; qualityLevel >= minimumQuality; qualityLevel -= 5) {

            FileOutputStream out = null;
            try {
                out = new FileOutputStream(outputFile);
                if (!encodeWebp(bitmap, qualityLevel, out)) {
                    outputFile.delete();
                    throw new FileNotFoundException("cannot write " + outputFile.getAbsolutePath());
                }
                if (outputFile.length() <= maxSizeBytes) {
                    break;
                }
                if (!outputFile.delete()) {
                    Log.e("WebP", "failed to delete " + outputFile.getAbsolutePath());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lock, so that only one native operation runs at a time, used when using
     * dojob1 and encodeAnimation
     */
    public static final Object lock = new Object();

    public static native void dojob3(Bitmap bitmap);

    public static native byte[] dojob1(Bitmap bitmap, int quality);

    /**
     * Call to: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) should be before this
     * method, to ensure enough bytes are allocated to store one frame.
     *
     * @param width   image width
     * @param height  image height
     * @param quality webp encoder options
     * @return encoder, used as parameter in dojob5
     */
    public static native long dojob9(int width, int height, int quality);

    /**
     * Adds the bitmap as a frame, with the time (in ms) returned by the frame renderer.
     */
    public static native void dojob5(long encoder, Bitmap bitmap, int startTimeMs);


    /**
     * Renders a single frame by drawing on the canvas. After drawing, return a non-negative
     * time (in milliseconds) for this frame, or return a negative number to finish encoding.
     */
    public interface FrameRenderer {
        /**
         * Called by encodeAnimation
         * @param canvas The canvas to draw on
         * @return time (in ms) for this frame, or negative to indicate no more frames
         */
        int renderFrame(Canvas canvas) throws FileNotFoundException;
    }

    public static native void dojob7(long encoder, String outputWebPFile);


    /**
     * Encode animation from frames drawn by the frame renderer
     *
     * @param width (px)
     * @param height (px)
     * @param quality 0-100
     * @param outputPath path of the output webp file
     * @param frameRenderer draws each frame
     * @return number of frames added
     */
    public static int encodeAnimation(int width, int height, int quality, String outputPath, FrameRenderer frameRenderer) {
        synchronized (lock) {
            // One bitmap is reused for every frame. Pixels from the previous frame stay unless the
            // renderer clears the canvas.
            Bitmap frameBitmap=   Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(frameBitmap);

            // Called after the bitmap is created, as the documentation of dojob9 asks.
            long encoder = dojob9(width, height, quality);
            int i, renderedTimeMs = 0;
            for (i = 0; ; i++) {
                try {
                    renderedTimeMs = frameRenderer.renderFrame(canvas);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A frame that cannot be rendered ends the animation, as a negative time does.
                    renderedTimeMs = -1;
                }
                // return renderedTimeMs < 0 to abort encoding
                if (renderedTimeMs < 0) {
                    // i counts the added frames: times 0, 40, 80 and then -1 give 3. A renderer
                    // that never returns a negative keeps this loop running.
                    break;
                }
                dojob5(encoder, frameBitmap, renderedTimeMs);
            }
            dojob7(encoder, outputPath);
            // Recycled after dojob7, the last native call given this encoder.
            frameBitmap.recycle();
            return i;
        }
    }

    static {
        // Runs when the class is first used. The native methods above throw UnsatisfiedLinkError
        // until this library is loaded.
        System.loadLibrary("webpimageio");
    }
}
