/*
 * Supplies the "Heart GIFs" pack, a single animated StickerPack of eighteen .gif stickers that
 * getInstance creates the first time it runs. Each file name passes through the inherited
 * createSticker to become a PreviewItem. The items are kept in a list, in number order, which is
 * then given to the pack. Later calls to getInstance, getStickers and getPack reuse those objects
 * without rebuilding.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class HeartGifPack extends StickerFactory {

    /**
     * Holds the single instance; it is set only after the constructor finishes, so a throw during
     * construction means the next call starts over.
     */
    private static HeartGifPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private HeartGifPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        // true, as passed by getInstance, for these .gif files.
        pack.animated = animated;

        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "smile_b_1.gif"));
        stickers.add(createSticker(context, "smile_b_2.gif"));
        stickers.add(createSticker(context, "smile_b_3.gif"));
        stickers.add(createSticker(context, "smile_b_4.gif"));
        stickers.add(createSticker(context, "smile_b_5.gif"));
        stickers.add(createSticker(context, "smile_b_6.gif"));
        stickers.add(createSticker(context, "smile_b_7.gif"));
        stickers.add(createSticker(context, "smile_b_8.gif"));
        stickers.add(createSticker(context, "smile_b_9.gif"));
        stickers.add(createSticker(context, "smile_b_10.gif"));
        stickers.add(createSticker(context, "smile_b_11.gif"));
        stickers.add(createSticker(context, "smile_b_12.gif"));
        stickers.add(createSticker(context, "smile_b_13.gif"));
        stickers.add(createSticker(context, "smile_b_14.gif"));
        stickers.add(createSticker(context, "smile_b_15.gif"));
        stickers.add(createSticker(context, "smile_b_16.gif"));
        stickers.add(createSticker(context, "smile_b_17.gif"));
        stickers.add(createSticker(context, "smile_b_18.gif"));

        // Placed after all eighteen adds so the pack is given the complete list, smile_b_1.gif
        // first.
        pack.setStickers(stickers);
    }

    /**
     * The constructor is private, so this is the only way to obtain the pack; the context is
     * consulted only when nothing is cached yet.
     */
    public static HeartGifPack getInstance(Context context) {
        if (instance == null) {
            instance = new HeartGifPack(context, "Heart GIFs", true);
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
