/*
 * Robolectric tests, with native graphics, for the sticker rules outside the screens. They cover
 * StickerDbHelper's favourites table and its upgrade, the weekday greetings from AssetStickers and
 * SmileStickerList, TemplateItem parcelling, StickerRenderer output, and StickerShare's fallback
 * share and external copy. The renderer tests read pixels of 256 px renders and count strongly red
 * pixels as text. The share test clears FileProviderRoots before and after sharing.
 */
package com.renrevan.love.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.Layout;

import org.robolectric.RuntimeEnvironment;

import com.renrevan.happylove.FileProviderRoots;
import com.renrevan.happylove.R;
import com.renrevan.love.sticker.render.ShadowStyle;
import com.renrevan.love.sticker.render.StickerRenderer;
import com.renrevan.love.sticker.render.TextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesKeepOneRowPerNameByLengthAndDropVanishedDrawables() {
        StickerDbHelper db = new StickerDbHelper(context);
        // insertIfAbsent answers true both for a new name and for one already stored, and false
        // for the blank name.
        assertTrue(db.insertIfAbsent("smile_a_10.gif"));
        assertTrue(db.insertIfAbsent("sticker01_1"));
        assertTrue(db.insertIfAbsent("sticker01_1"));
        assertTrue(db.insertIfAbsent("gone_x"));
        assertFalse(db.insertIfAbsent(" "));

        // Reading drops names with no drawable: gone_x is missing from the result and is no longer
        // stored.
        ArrayList<PreviewItem> favourites = db.getStickers(context);
        assertEquals(2, favourites.size());
        // The shorter name comes first, and smile_a_10.gif resolves to the smile_a_10 drawable
        // without its .gif suffix.
        assertEquals("sticker01_1", favourites.get(0).name);
        assertEquals(StickerShare.getDrawableId(context, "smile_a_10"), favourites.get(1).resId);
        assertFalse(db.hasContext("gone_x"));

        // Deletion goes by the stored name and leaves other rows in place.
        db.deleteByContext("sticker01_1");
        assertFalse(db.hasContext("sticker01_1"));
        assertTrue(db.hasContext("smile_a_10.gif"));
    }

    @Test
    public void upgradeFromVersionOneDropsTheRetiredStickers() {
        StickerDbHelper db = new StickerDbHelper(context);
        db.insertIfAbsent("smile02_36");
        db.insertIfAbsent("smile02_49");
        // Upgrading from 1 to 2 removes smile02_36 while smile02_49 survives, so the upgrade drops
        // chosen names rather than clearing the table.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertFalse(db.hasContext("smile02_36"));
        assertTrue(db.hasContext("smile02_49"));
    }

    @Test
    public void weekdayCategoryHoldsOneGreetingPerNamedDrawable() {
        ArrayList<PreviewItem> greetings = AssetStickers.getInstance(context).getStickers();
        // There is one greeting per name in SmileStickerList, each locked and with text that
        // includes today's weekday name; the first uses the smile04_21 drawable as its index.
        assertEquals(SmileStickerList.getSmileNames().size(), greetings.size());
        TemplateItem item = (TemplateItem) greetings.get(0);
        assertTrue(item.isLocked());
        assertTrue(item.getText().contains(StickerShare.getWeekdayName()));
        assertEquals(StickerShare.getDrawableId(context, "smile04_21"), item.getIndex());
    }

    @Test
    public void templateItemSurvivesAParcelWithItsTextStyle() {
        TemplateItem item = SmileStickerList.getGreetingSticker(context, 7);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // setDataPosition(0) rewinds the parcel so that reading starts at what was written.
        parcel.setDataPosition(0);
        TemplateItem copy = parcel.readParcelable(TemplateItem.class.getClassLoader());
        assertEquals(item.getText(), copy.getText());
        assertEquals(item.getTextStyle().getTextColor(), copy.getTextStyle().getTextColor());
        assertEquals(item.getMaskRect(), copy.getMaskRect());
    }

    @Test
    public void rendererLetterboxesTheImageAndDrawsTheTextBelowIt() {
        TemplateItem item = (TemplateItem) AssetStickers.getInstance(context).getStickers().get(0);
        // Rendered at size 256; the checks below work from the bitmap's actual width and height.
        Bitmap bitmap = new StickerRenderer().renderSized(context, item, 256);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The drawable fills the middle of the top part; the mask leaves white beside it.
        assertEquals(Color.WHITE, bitmap.getPixel(1, h / 3));
        assertNotEquals(Color.WHITE, bitmap.getPixel(w / 2, h / 3));
        // The text band below it holds text-coloured pixels.
        int textPixels = 0;
        // Rows from 72 % to 98 % of the height form the text band. A pixel with red above 150 and
        // green below 110 counts as text, and more than 50 must appear.
        for (int y = h * 72 / 100; y < h * 98 / 100; y++) {
            for (int x = 0; x < w; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 150 && Color.green(p) < 110) textPixels++;
            }
        }
        assertTrue(textPixels > 50);
    }

    /**
     * The styles differ only in image name and shadow; the remaining arguments are fixed.
     */
    private static TextStyle style(String imageName, ShadowStyle shadow) {
        return new TextStyle(Color.RED, Color.WHITE, null, imageName, 0, Layout.Alignment.ALIGN_CENTER,
                0, 1, false, false, shadow, Color.BLUE, 0, Color.WHITE, 0, 0, 0.5f, 1, 1);
    }

    /**
     * Counts the rows in [from, to) that hold at least one strongly red pixel, moving to the next
     * row after the first hit.
     */
    private static int redRows(Bitmap bitmap, int from, int to) {
        int rows = 0;
        for (int y = from; y < to; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 150 && Color.green(p) < 110 && Color.blue(p) < 110) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    @Test
    public void rendererKeepsNoShadowFromAnEarlierStyleAndFitsLongTextInItsFrame() {
        int resId = StickerShare.getDrawableId(context, "sticker01_1");
        // plain is rendered both by a fresh renderer and by one that first drew a GLOW style, and
        // sameAs must match, so no shadow setting carries over between renders.
        TemplateItem plain = new TemplateItem("Hi", resId, style("x", null), new RectF(4, 72, 96, 98), new RectF(0, 0, 0, 30));
        StickerRenderer renderer = new StickerRenderer();
        renderer.renderSized(context, new TemplateItem("Hi", resId, style(null, ShadowStyle.GLOW), new RectF(4, 72, 96, 98), null), 256);
        assertTrue(new StickerRenderer().renderSized(context, plain, 256).sameAs(renderer.renderSized(context, plain, 256)));

        // A long text in a frame from 60 to 90 % of the height stays inside it.
        TemplateItem longText = new TemplateItem("Happy birthday to my dearest sweetheart in the whole wide world",
                resId, style(null, ShadowStyle.NONE), new RectF(4, 60, 96, 90), new RectF(0, 0, 0, 50));
        Bitmap bitmap = new StickerRenderer().renderSized(context, longText, 256);
        int h = bitmap.getHeight();
        // The 60 % to 90 % frame holds red rows, while the bands from 51 % to 59 % and from 91 %
        // to the bottom hold none.
        assertTrue(redRows(bitmap, h * 60 / 100, h * 90 / 100) > 0);
        assertEquals(0, redRows(bitmap, h * 51 / 100, h * 59 / 100) + redRows(bitmap, h * 91 / 100, h));
    }

    @Test
    public void fallbackShareSendsAContentUriAndDropsAPartialCopy() throws Exception {
        FileProviderRoots.forget();
        // A non-activity context can start an activity only with FLAG_ACTIVITY_NEW_TASK, so the
        // wrapper adds it before passing the start on.
        StickerShare.shareViaChooser(new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, R.drawable.smile_a_1, "smile_a_1.gif");
        // The started intent is a chooser, and its EXTRA_INTENT holds the ACTION_SEND that carries
        // the type and the stream URI.
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        FileProviderRoots.forget();

        // A copy that fails after a few bytes leaves no file to be shared later.
        Resources res = context.getResources();
        Context failing = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        return new InputStream() {
                            // read returns 1 for the first 11 calls (n from 0 to 10) and throws on
                            // the 12th, so the copy fails part way.
                            int n;

                            @Override
                            public int read() throws IOException {
                                if (n++ > 10) throw new IOException("cut");
                                return 1;
                            }
                        };
                    }
                };
            }
        };
        // saveToExternal returns null when the copy fails, and no partial smile_a_2.gif is left in
        // the external folder.
        assertEquals(null, StickerShare.saveToExternal(failing, R.drawable.smile_a_2, "smile_a_2.gif"));
        assertFalse(new File(StickerShare.getExternalDir() + "smile_a_2.gif").exists());
    }
}
