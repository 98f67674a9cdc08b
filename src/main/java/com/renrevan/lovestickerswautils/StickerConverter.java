/*
 * Turns an image file into a 512x512 sticker, choosing an animated or static output by reading the
 * file's header rather than its extension. convert sniffs the type with Glide's header parsers and
 * sends GIF, animated WebP and APNG sources with more than one frame to writeAnimated; every other
 * input goes to convertStatic. writeAnimated makes repeated passes through encodeFrames, each with
 * a larger frame-sampling step and a fresh StickerFrameRenderer, until the output is under 500 KB.
 * isAnimatedUri and isAnimatedFile answer the animated-or-not question without writing any output.
 */
package com.renrevan.lovestickerswautils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;

import com.renrevan.imageio.IOUtils;
import com.renrevan.lovestickerswautils.model.LogUtils;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class StickerConverter {
    /**
     * Returns true only when an animated sticker was written, and false when convertStatic
     * produced dstFile. Each frame source is closed in a finally block, so it is released even
     * when encoding throws.
     */
    public static boolean convert(Context context, File srcFile, File dstFile) throws IOException {
        // detectImageType swallows I/O errors and returns UNKNOWN, so an unreadable file falls
        // through to convertStatic, which throws FileNotFoundException when BitmapFactory cannot
        // decode it.
        ImageHeaderParser.ImageType type = detectImageType(srcFile);
        if (type == ImageHeaderParser.ImageType.GIF) {
            FrameSource.GifFrameSource frameSource = new FrameSource.GifFrameSource(new FileInputStream(srcFile), context);
            try {
                // A one-frame GIF is not fed to the animation encoder; srcFile is decoded again by
                // BitmapFactory on the static path.
                if (frameSource.frameCount() > 1) {
                    writeAnimated(frameSource, dstFile);
                    return true;
                } else {
                    convertStatic(srcFile, dstFile);
                    return false;
                }
            } finally {
                frameSource.close();
            }
        } else if (type == ImageHeaderParser.ImageType.WEBP || type == ImageHeaderParser.ImageType.WEBP_A
                || type == ImageHeaderParser.ImageType.ANIMATED_WEBP) {
            // The generic parser's WebP result is checked again with Glide's WebP header parser,
            // which tells animated variants apart. try-with-resources closes that stream before
            // any frame source opens the file.
            boolean animatedWebp;
            try (FileInputStream is = new FileInputStream(srcFile)) {
                com.bumptech.glide.integration.webp.WebpHeaderParser.WebpImageType fmt = com.bumptech.glide.integration.webp.WebpHeaderParser.getType(is,
                        com.bumptech.glide.Glide.get(context).getArrayPool());
                animatedWebp = com.bumptech.glide.integration.webp.WebpHeaderParser.isAnimatedWebpType(fmt);
            }
            LogUtils.logInfo("Sticker: animatedWebp:" + animatedWebp);
            if (animatedWebp) {
                FrameSource.WebpFrameSource frameSource = new FrameSource.WebpFrameSource(srcFile, context);
                try {
                    if (frameSource.frameCount() > 1) {
                        writeAnimated(frameSource, dstFile);
                        return true;
                    } else {
                        convertStatic(srcFile, dstFile);
                        return false;
                    }
                } finally {
                    frameSource.close();
                }
            } else {
                convertStatic(srcFile, dstFile);
                return false;
            }
        } else if (type == ImageHeaderParser.ImageType.PNG || type == ImageHeaderParser.ImageType.PNG_A) {
            // APNG detection reads the file by its path; a plain PNG takes the static path.
            boolean animatedPng = com.github.penfeizhou.animation.apng.decode.APNGParser.isAPNG(srcFile.getAbsolutePath());
            LogUtils.logInfo("Sticker: animatedPng:" + animatedPng);
            if (animatedPng) {
                // As in the GIF and WebP branches, an APNG with a single frame is written as a
                // static sticker.
                FrameSource.PngFrameSource frameSource = new FrameSource.PngFrameSource(srcFile);
                try {
                    if (frameSource.frameCount() > 1) {
                        writeAnimated(frameSource, dstFile);
                        return true;
                    } else {
                        convertStatic(srcFile, dstFile);
                        return false;
                    }
                } finally {
                    frameSource.close();
                }
            } else {
                convertStatic(srcFile, dstFile);
                return false;
            }
        } else {
            convertStatic(srcFile, dstFile);
            return false;
        }
    }

    /**
     * Returns UNKNOWN when the file cannot be opened or read, printing the stack trace instead of
     * throwing. The stream is closed in finally whenever it was opened.
     */
    private static ImageHeaderParser.ImageType detectImageType (File file) {
        ImageHeaderParser.ImageType type = ImageHeaderParser.ImageType.UNKNOWN;
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(file);
            type = new DefaultImageHeaderParser().getType(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    /**
     * Same sniffing as detectImageType, but it reads through the content resolver so content URIs
     * work too.
     */
    private static ImageHeaderParser.ImageType detectUriImageType (Context context, Uri uri) {
        ImageHeaderParser.ImageType type = ImageHeaderParser.ImageType.UNKNOWN;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            type = new DefaultImageHeaderParser().getType(stream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return type;
    }

    /**
     * Only the GIF branch counts frames. The WebP and PNG answers come from header inspection
     * alone, and any type other than these three gives false.
     */
    public static boolean isAnimatedUri(Context context, Uri uri) {
        ImageHeaderParser.ImageType type = detectUriImageType(context, uri);
        if (type == ImageHeaderParser.ImageType.GIF) {
            // As in convert, a GIF with a single frame is static.
            try {
                FrameSource.GifFrameSource frameSource = new FrameSource.GifFrameSource(context.getContentResolver().openInputStream(uri), context);
                try {
                    return frameSource.frameCount() > 1;
                } finally {
                    frameSource.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else if (type == ImageHeaderParser.ImageType.WEBP || type == ImageHeaderParser.ImageType.WEBP_A
                || type == ImageHeaderParser.ImageType.ANIMATED_WEBP) {
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                com.bumptech.glide.integration.webp.WebpHeaderParser.WebpImageType fmt = com.bumptech.glide.integration.webp.WebpHeaderParser.getType(stream,
                        com.bumptech.glide.Glide.get(context).getArrayPool());
                return com.bumptech.glide.integration.webp.WebpHeaderParser.isAnimatedWebpType(fmt);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception was caught and printed, so a failed read counts as
            // not animated.
            return false;
        } else if (type == ImageHeaderParser.ImageType.PNG || type == ImageHeaderParser.ImageType.PNG_A) {
            boolean apng;
            InputStream stream = null;
            try {
                stream = context.getContentResolver().openInputStream(uri);
                apng = com.github.penfeizhou.animation.apng.decode.APNGParser.isAPNG(new com.github.penfeizhou.animation.io.StreamReader(stream));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                apng = false;
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return apng;
        }
        return false;
    }

    /**
     * File counterpart of isAnimatedUri. The GIF case delegates through a file URI, so the header
     * of that file is read twice.
     */
    public static boolean isAnimatedFile(Context context, File file) {
        ImageHeaderParser.ImageType type = detectImageType(file);
        if (type == ImageHeaderParser.ImageType.GIF) {
            return isAnimatedUri(context, Uri.fromFile(file));
        } else if (type == ImageHeaderParser.ImageType.WEBP || type == ImageHeaderParser.ImageType.WEBP_A
                || type == ImageHeaderParser.ImageType.ANIMATED_WEBP) {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                com.bumptech.glide.integration.webp.WebpHeaderParser.WebpImageType fmt = com.bumptech.glide.integration.webp.WebpHeaderParser.getType(stream,
                        com.bumptech.glide.Glide.get(context).getArrayPool());
                return com.bumptech.glide.integration.webp.WebpHeaderParser.isAnimatedWebpType(fmt);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        } else if (type == ImageHeaderParser.ImageType.PNG || type == ImageHeaderParser.ImageType.PNG_A) {
            boolean apng;
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                apng = com.github.penfeizhou.animation.apng.decode.APNGParser.isAPNG(new com.github.penfeizhou.animation.io.StreamReader(stream));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                apng = false;
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return apng;
        }
        return false;
    }

    /**
     * Runs one encoding pass into dstFile, overwriting whatever an earlier pass wrote. It calls
     * frameSource.open() first, and the new StickerFrameRenderer starts its output counters at
     * zero.
     */
    private static void encodeFrames(FrameSource frameSource, float frameSample, File dstFile) {
        frameSource.open();
        int frameCount = frameSource.frameCount();
        LogUtils.logInfo("Sticker: frameCount:"+frameCount + " frameSample:"+frameSample);
        IOUtils.encodeAnimation(512, 512,20, dstFile.getAbsolutePath(), new StickerFrameRenderer(frameSource, frameCount, frameSample));
    }

    /**
     * Tries frame samples 1, 2, 3 and so on up to half the frame count, and stops at the first
     * output under 500 KB (512000 bytes). For example, 10 frames allow samples 1 to 5, and if
     * sample 5 is still too large the loop ends with that oversized file in place. With 3 frames
     * the bound is 1.5, so only sample 1 runs.
     */
    static void writeAnimated(FrameSource frameSource, File dstFile) throws FileNotFoundException {
        long startTime = System.nanoTime();
        int frameCount = frameSource.frameCount();
        LogUtils.logInfo("Sticker: loop count:"+frameCount);
        for (float frameSample = 1; frameSample <= frameCount / 2.0F; frameSample++) {
            encodeFrames(frameSource, frameSample, dstFile);
            // A missing or empty output aborts the whole conversion with an exception; a larger
            // sample is not tried.
            if (!dstFile.exists() || dstFile.length() == 0) {
                LogUtils.logError("Sticker: bad conversion " + dstFile.getAbsolutePath());
                throw new FileNotFoundException("bad conversion " + dstFile.getAbsolutePath());
            }
            //too large file? try a higher frame sample
            if (dstFile.length() < 500 * 1024) break;
            LogUtils.logInfo("Sticker: converted to " + dstFile.getAbsolutePath() + " " + dstFile.length() + "bytes, with frame sample " + frameSample + ", too large file");
        }
        long endTime = System.nanoTime();
        LogUtils.logInfo("Sticker: converted to " + dstFile.getAbsolutePath() + " " + dstFile.length() + "bytes " + TimeUnit.NANOSECONDS.toMillis(endTime-startTime) + "ms");
    }

    /**
     * Static path: decode, optionally turn white into transparent, fit the image into a 512x512
     * canvas keeping its aspect ratio, then save through IOUtils.saveWithinSize with a 100 KB
     * (102400 byte) limit.
     */
    public static void convertStatic(File srcFile, File dstFile) throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(srcFile.getAbsolutePath());
        if (bitmap == null) {
            throw new FileNotFoundException("cannot decode file "+srcFile.getAbsolutePath());
        }
        //make white transparent
        if (bitmap.getPixel(0, 0) == Color.WHITE) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            final int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                if (pixels[i] == Color.WHITE) {
                    pixels[i] = Color.TRANSPARENT;
                }
            }
            bitmap.recycle();
            bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
        Bitmap dst = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dstRect = new Rect(0, 0, 512, 512);
        // Letterboxing uses integer math: a wide image fills the width and is centred vertically.
        // For 1024x512, 512*512/1024 = 256 and top = (512-256)/2 = 128, which gives a destination
        // of (0,128)-(512,384). A square image takes the else branch with left = 0.
        if (srcRect.width() > srcRect.height()) {
            int top = (512 - 512 * srcRect.height() / srcRect.width()) / 2;
            dstRect.top += top;
            dstRect.bottom -= top;
        } else {
            int left = (512 - 512 * srcRect.width() / srcRect.height()) / 2;
            dstRect.left += left;
            dstRect.right -= left;
        }

        canvas.drawBitmap(bitmap, srcRect, dstRect, new Paint());
        bitmap.recycle();
        IOUtils.saveWithinSize(dst, 100 * 1024, 30, dstFile);
        dst.recycle();
    }

    /**
     * Stateful per pass: frameIndex counts output frames and totalDuration sums their durations.
     * Neither counter is reset, so each encoding pass needs a new instance.
     */
    static class StickerFrameRenderer implements IOUtils.FrameRenderer {
        final FrameSource frameSource;
        final int frameCount;
        final float frameSample;

        int frameIndex = 0;
        int totalDuration = 0;

        StickerFrameRenderer(FrameSource frameSource, int frameCount, float frameSample) {
            this.frameSource = frameSource;
            this.frameCount = frameCount;
            this.frameSample = frameSample;
        }

        @Override
        public int renderFrame(Canvas canvas) throws FileNotFoundException {
            // Ends the animation, by returning -1, once the source stands at its last frame;
            // otherwise the return value is the duration of the frame just drawn.
            if (frameSource.frameIndex() >= frameCount-1) {
                LogUtils.logInfo("Sticker: converted " + frameIndex + " frames, total duration is " + totalDuration);
                return -1;
            }
            frameSource.nextFrame();
            Bitmap frame = frameSource.currentFrame();
            if (frame == null) throw new FileNotFoundException("No frame " + frameSource.frameIndex());
            int duration = frameSource.frameDuration();
            int nextFrameIndex = frameSource.frameIndex()+1;
            // skip source frames until the sample position is reached and the duration is long enough
            while (((nextFrameIndex < (frameIndex+1)*frameSample) || (duration < 8)) && (nextFrameIndex < frameCount)) {
                nextFrameIndex++;
                frameSource.nextFrame();
                int frameDuration = frameSource.frameDuration();
                frameSource.currentFrame();
                LogUtils.logInfo("Sticker: skip src frame " + frameSource.frameIndex() + ", duration " + frameDuration);
                duration += frameDuration;
            }
            //too long?
            if (totalDuration + duration >= 10000) {
                LogUtils.logError("Sticker: too long");
                return -1;
            }
            //too short?
            if (duration < 8) {
                //do not fail - use default duration
                LogUtils.logError("Sticker: last frame too short, use 8");
                duration = 8;
            }

            //render
            Rect srcRect = new Rect(0, 0, frame.getWidth(), frame.getHeight());
            Rect dstRect = new Rect(0, 0, 512, 512);
            if (srcRect.width() > srcRect.height()) {
                int top = (512 - 512 * srcRect.height() / srcRect.width()) / 2;
                dstRect.top += top;
                dstRect.bottom -= top;
            } else {
                int left = (512 - 512 * srcRect.width() / srcRect.height()) / 2;
                dstRect.left += left;
                dstRect.right -= left;
            }

            // The canvas is cleared to fully transparent first, so transparent parts of this frame
            // do not show anything drawn on the canvas earlier.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawBitmap(frame, srcRect, dstRect, new Paint());
            // When this output frame reached the final source frame, a single red point is drawn
            // at (1,1).
            if (frameSource.frameIndex() >= frameCount-1) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawPoint(1, 1, paint);
            }
            // The frame bitmap is recycled once drawn and must not be used after this call.
            frame.recycle();

            LogUtils.logInfo("Sticker: dst frame " + frameIndex + ", duration " + duration + ", src frame " + frameSource.frameIndex());
            frameIndex++;
            totalDuration += duration;

            return duration;
        }
    }

}
