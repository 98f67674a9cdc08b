package com.renrevan.love.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.renrevan.love.sticker.render.StickerRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesKeepOneRowPerNameByLengthAndDropVanishedDrawables() {
        StickerDbHelper db = new StickerDbHelper(context);
        assertTrue(db.insertIfAbsent("smile_a_10.gif"));
        assertTrue(db.insertIfAbsent("sticker01_1"));
        assertTrue(db.insertIfAbsent("sticker01_1"));
        assertTrue(db.insertIfAbsent("gone_x"));
        assertFalse(db.insertIfAbsent(" "));

        ArrayList<PreviewItem> favourites = db.getStickers(context);
        assertEquals(2, favourites.size());
        assertEquals("sticker01_1", favourites.get(0).name);
        assertEquals(StickerShare.getDrawableId(context, "smile_a_10"), favourites.get(1).resId);
        assertFalse(db.hasContext("gone_x"));

        db.deleteByContext("sticker01_1");
        assertFalse(db.hasContext("sticker01_1"));
        assertTrue(db.hasContext("smile_a_10.gif"));
    }

    @Test
    public void upgradeFromVersionOneDropsTheRetiredStickers() {
        StickerDbHelper db = new StickerDbHelper(context);
        db.insertIfAbsent("smile02_36");
        db.insertIfAbsent("smile02_49");
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertFalse(db.hasContext("smile02_36"));
        assertTrue(db.hasContext("smile02_49"));
    }

    @Test
    public void weekdayCategoryHoldsOneGreetingPerNamedDrawable() {
        ArrayList<PreviewItem> greetings = AssetStickers.getInstance(context).getStickers();
        assertEquals(SmileStickerList.getSmileNames().size(), greetings.size());
        TemplateItem item = (TemplateItem) greetings.get(0);
        assertTrue(item.isLocked());
        assertTrue(item.getFileName().contains(StickerShare.getWeekdayName()));
        assertEquals(StickerShare.getDrawableId(context, "smile04_21"), item.getIndex());
    }

    @Test
    public void templateItemSurvivesAParcelWithItsTextStyle() {
        TemplateItem item = SmileStickerList.getGreetingSticker(context, 7);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        parcel.setDataPosition(0);
        TemplateItem copy = parcel.readParcelable(TemplateItem.class.getClassLoader());
        assertEquals(item.getFileName(), copy.getFileName());
        assertEquals(item.getTemplate().getTextColor(), copy.getTemplate().getTextColor());
        assertEquals(item.getMaskRect(), copy.getMaskRect());
    }

    @Test
    public void rendererLetterboxesTheImageAndDrawsTheTextBelowIt() {
        TemplateItem item = (TemplateItem) AssetStickers.getInstance(context).getStickers().get(0);
        Bitmap bitmap = new StickerRenderer().renderSized(context, item, 256);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The drawable fills the middle of the top part; the mask leaves white beside it.
        assertEquals(Color.WHITE, bitmap.getPixel(1, h / 3));
        assertNotEquals(Color.WHITE, bitmap.getPixel(w / 2, h / 3));
        // The text band below it holds text-coloured pixels.
        int textPixels = 0;
        for (int y = h * 72 / 100; y < h * 98 / 100; y++) {
            for (int x = 0; x < w; x++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) > 150 && Color.green(p) < 110) textPixels++;
            }
        }
        assertTrue(textPixels > 50);
    }
}
