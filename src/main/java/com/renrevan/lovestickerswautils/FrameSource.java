/*
 * Gives a converter one way to walk the frames of GIF, animated WebP and APNG files. The GIF
 * subclass decodes frames on demand through Glide's StandardGifDecoder. The WebP and APNG
 * subclasses decode every frame up front into stored Bitmaps, together with their durations.
 * Callers call open, then nextFrame before reading each currentFrame and frameDuration, and
 * finally close to free the decoder or the stored bitmaps.
 */
package com.renrevan.lovestickerswautils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.github.penfeizhou.animation.apng.decode.APNGDecoder;
import com.github.penfeizhou.animation.apng.io.APNGReader;
import com.github.penfeizhou.animation.apng.io.APNGWriter;
import com.github.penfeizhou.animation.decode.Frame;
import com.github.penfeizhou.animation.loader.FileLoader;
import com.github.penfeizhou.animation.webp.decode.WebPDecoder;
import com.github.penfeizhou.animation.webp.io.WebPReader;
import com.github.penfeizhou.animation.webp.io.WebPWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The frames of an animated image, read one after the other: open() goes back before the first
 * frame, nextFrame() steps on, currentFrame() gives a new Bitmap of the whole image at that frame.
 */
abstract class FrameSource {
    abstract int frameCount();

    abstract void open();

    abstract void close();

    abstract int frameIndex();

    abstract void nextFrame();

    abstract Bitmap currentFrame();

    /** Time of the current frame, in ms. */
    abstract int frameDuration();

    /** GIF, through Glide's decoder. */
    static class GifFrameSource extends FrameSource {
        final StandardGifDecoder decoder;

        /** Reads the whole stream and closes it. */
        GifFrameSource(InputStream is, Context context) throws IOException {
            Glide glide = Glide.get(context);
            // GifBitmapProvider lets the decoder take and return its bitmaps and byte arrays
            // through Glide's shared pools.
            decoder = new StandardGifDecoder(new GifBitmapProvider(glide.getBitmapPool(), glide.getArrayPool()));
            try {
                decoder.read(is, is.available());
            } finally {
                is.close();
            }
        }

        int frameCount() { return decoder.getFrameCount(); }
        /**
         * resetFrameIndex puts the decoder before the first frame, so the first advance lands on
         * frame 0.
         */
        void open() { decoder.resetFrameIndex(); }
        void close() { decoder.clear(); }
        int frameIndex() { return decoder.getCurrentFrameIndex(); }
        void nextFrame() { decoder.advance(); }
        /**
         * getNextFrame renders the frame that the last advance moved to, not the one after it.
         */
        Bitmap currentFrame() { return decoder.getNextFrame(); }
        int frameDuration() { return decoder.getNextDelay(); }
    }

    /** The whole frames that one of the animation library's decoders composes, read once. */
    static class ComposedFrameSource extends FrameSource {
        final List<Bitmap> frames = new ArrayList<>();
        final List<Integer> durations = new ArrayList<>();
        /**
         * -1 means before the first frame: until nextFrame runs, currentFrame returns null and
         * frameDuration returns 0.
         */
        int index = -1;

        /** Called by the decoder for each frame it has drawn into its frame buffer. */
        void add(ByteBuffer frameBuffer, int width, int height, int duration) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer reads from the buffer's current position, so rewinding makes
            // the copy start at the first pixel.
            frameBuffer.rewind();
            bitmap.copyPixelsFromBuffer(frameBuffer);
            frames.add(bitmap);
            durations.add(duration);
        }

        int frameCount() { return frames.size(); }
        void open() { index = -1; }
        void close() {
            // Recycles every stored frame; copies already handed out by currentFrame are separate
            // bitmaps and are not affected.
            for (Bitmap bitmap : frames) bitmap.recycle();
            frames.clear();
        }
        int frameIndex() { return index; }
        void nextFrame() { index++; }
        Bitmap currentFrame() {
            // A copy is handed out so the caller may change or recycle it while the stored frame
            // stays intact for later passes.
            return index < 0 || index >= frames.size() ? null : frames.get(index).copy(Bitmap.Config.ARGB_8888, true);
        }
        int frameDuration() { return index < 0 || index >= frames.size() ? 0 : durations.get(index); }
    }

    /** Animated WebP. */
    static class WebpFrameSource extends ComposedFrameSource {
        WebpFrameSource(File file, Context context) throws IOException {
            // Stepping to the last frame draws each frame in turn.
            new WebPDecoder(new FileLoader(file.getAbsolutePath()), null) {
                @Override
                protected void renderFrame(Frame<WebPReader, WebPWriter> frame) {
                    super.renderFrame(frame);
                    // The frame size is the image size divided by the decoder's sample size: a 512
                    // x 512 image at sampleSize 2 gives 256 x 256 bitmaps.
                    add(frameBuffer, fullRect.width() / sampleSize, fullRect.height() / sampleSize, frame.frameDuration);
                }
            }.getFrameBitmap(-1);
        }
    }

    /** APNG. */
    static class PngFrameSource extends ComposedFrameSource {
        PngFrameSource(File file) throws IOException {
            new APNGDecoder(new FileLoader(file.getAbsolutePath()), null) {
                @Override
                protected void renderFrame(Frame<APNGReader, APNGWriter> frame) {
                    super.renderFrame(frame);
                    add(frameBuffer, fullRect.width() / sampleSize, fullRect.height() / sampleSize, frame.frameDuration);
                }
            }.getFrameBitmap(-1);
        }
    }
}
