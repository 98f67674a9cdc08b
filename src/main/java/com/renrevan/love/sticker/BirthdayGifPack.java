/*
 * Holds a single animated pack called "Happy Birthday GIFs", built from fifteen .gif files on the
 * first getInstance call. The constructor wraps each file name in a PreviewItem via the inherited
 * createSticker and passes the ordered list to a StickerPack. Both are then handed back unchanged
 * by getStickers and getPack.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class BirthdayGifPack extends StickerFactory {

    /**
     * Null until a construction completes; an exception inside the constructor leaves it null, so
     * the following getInstance call builds again.
     */
    private static BirthdayGifPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private BirthdayGifPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        // getInstance passes true here, in line with the .gif files.
        pack.animated = animated;

        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "smile_h_1.gif"));
        stickers.add(createSticker(context, "smile_h_2.gif"));
        stickers.add(createSticker(context, "smile_h_3.gif"));
        stickers.add(createSticker(context, "smile_h_4.gif"));
        stickers.add(createSticker(context, "smile_h_5.gif"));
        stickers.add(createSticker(context, "smile_h_6.gif"));
        stickers.add(createSticker(context, "smile_h_7.gif"));
        stickers.add(createSticker(context, "smile_h_8.gif"));
        stickers.add(createSticker(context, "smile_h_9.gif"));
        stickers.add(createSticker(context, "smile_h_10.gif"));
        stickers.add(createSticker(context, "smile_h_11.gif"));
        stickers.add(createSticker(context, "smile_h_12.gif"));
        stickers.add(createSticker(context, "smile_h_13.gif"));
        stickers.add(createSticker(context, "smile_h_14.gif"));
        stickers.add(createSticker(context, "smile_h_15.gif"));

        // Set only after the fifteenth add, so the pack sees the full list in order 1 to 15.
        pack.setStickers(stickers);
    }

    /**
     * The context argument matters only while instance is null; afterwards it is ignored.
     */
    public static BirthdayGifPack getInstance(Context context) {
        if (instance == null) {
            instance = new BirthdayGifPack(context, "Happy Birthday GIFs", true);
        }
        return instance;
    }

    public ArrayList<PreviewItem> getStickers() {
        return stickers;
    }

    public StickerPack getPack() {
        return pack;
    }
}
