/*
 * Builds the requested activity against the local GIF server and the WhatsApp setup, then lets the
 * main looper run for a while. It then walks the window's view tree for text and draws the decor
 * view into a bitmap that it saves as PNG. Both outputs must be non-empty for the run to pass.
 */
package com.renrevan.happylove;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command: opens the launcher activity (or the one named by -Dactivity) under
 * Robolectric, prints the texts its screen shows and writes a PNG screenshot (-Dscreenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {
    /**
     * Used when no activity system property is set.
     */
    static final String LAUNCHER = "com.landeza.android.search.fragment.GifActivity";

    @Test
    public void opensTheActivityAndShowsItsScreen() throws Exception {
        com.whatsapp.WhatsAppStandIn.install();
        // GifApiServer.start() returns the value that is stored in the gif.api.url property. It is
        // set before the activity is built, so the screen's first requests already use it.
        System.setProperty("gif.api.url", gifapi.GifApiServer.start());
        // A class that is not an Activity fails here with ClassCastException, before anything is
        // built.
        Class<? extends Activity> type = Class.forName(System.getProperty("activity", LAUNCHER)).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // The loop gives background work about one second of real time (20 rounds of 50 ms). Each
        // round then runs whatever that work posted to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen of " + type.getName() + ":");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        // Under the config qualifiers the screen is 360 by 640 dp at xhdpi's factor of 2, so about
        // 720 by 1280 pixels. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode is what makes draw and compress produce real pixels here.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        assertFalse(texts.isEmpty());
        assertTrue(png.length() > 0);
    }

    /**
     * Collects text depth-first in child order. A view that is INVISIBLE or GONE is skipped
     * together with its whole subtree. Any TextView subclass with non-empty text counts, such as
     * buttons.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
