/*
 * Builds the files the user-pack tests read, and pushes the main looper forward while they wait.
 * pack uses write to fill a folder with numbered copies of one image, and can add the info file
 * through StickerPack. waitFor and row both drive the Robolectric main looper, so tests call them
 * instead of idling it themselves.
 */
package com.renrevan.lovestickerswautils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test data for the user-pack screens: pack folders of tiny images, and waiting for their tasks. */
public final class PackFiles {
    public static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);
    /** Two frames, so it counts as animated. */
    public static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAAKAAAALAAAAAABAAEAAAIBRAAh+QQACgAAACwAAAAAAQABAAACAUQAOw==", 0);

    private PackFiles() {
    }

    public static File write(File file, byte[] bytes) throws IOException {
        // Missing folders are made first. A file with no parent gives getParentFile() null and
        // throws here, so pass a path inside a folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** A folder with count images named s<i>.png (or .gif) and, if title is given, stickers.info. */
    public static File pack(File dir, int count, byte[] image, String title) throws IOException {
        for (int i = 0; i < count; i++) {
            // The check compares references, so only the GIF array itself gives .gif. For example,
            // count 3 with PNG writes s0.png, s1.png and s2.png.
            write(new File(dir, "s" + i + (image == GIF ? ".gif" : ".png")), image);
        }
        if (title != null) {
            StickerPack.writeInfo(dir, title, "Me");
        }
        return dir;
    }

    /** Runs the main looper (and lets background tasks finish) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Runs at most 200 rounds. Each round moves the looper clock 20 ms and sleeps 20 ms of
        // real time so worker threads can finish, about four seconds in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checks once more after the loop, so a condition that turns true in the last round still
        // passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Lays the list out (its span count follows each layout) and gives the row at position. */
    public static View row(RecyclerView list, int position) {
        // Makes two passes: the first layout can change the span count, and the second lays the
        // rows out with it. A row that is still not laid out gives null below and throws.
        for (int pass = 0; pass < 2; pass++) {
            list.getViewTreeObserver().dispatchOnGlobalLayout();
            list.requestLayout();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
