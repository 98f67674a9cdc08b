/*
 * Shared helpers for the Robolectric tests. They set the gif.api.url system property to the
 * GifApiServer address or to one with no listener, give a RecyclerView a fixed pixel layout, and
 * poll a condition while running the main looper.
 */
package com.landeza.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import gifapi.GifApiServer;

/** Points the app's GIF API setting at the stand-in server, and waits for its answers. */
public class GifApiTesting {

    public static void useStandIn() throws Exception {
        System.setProperty("gif.api.url", GifApiServer.start());
    }

    /** A base URL where nothing answers. */
    public static void useDeadServer() {
        System.setProperty("gif.api.url", "http://127.0.0.1:9/v2/");
    }

    /** Lays a list out at 720 x 1000 px, so that its first rows have views. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of draining the main looper and then sleeping 25 ms, about five seconds
        // in all, so that results posted from other threads get delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The condition is checked once more after the loop, so one that never held fails the test
        // here.
        assertTrue(condition.getAsBoolean());
    }
}
