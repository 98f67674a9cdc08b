/*
 * Holds the non-animated "Rose" pack of eighteen .jpg stickers, created lazily on the first
 * getInstance call. The constructor turns each file name into a PreviewItem through the inherited
 * createSticker, in ascending order, and gives the list to a new StickerPack. getStickers and
 * getPack return those same objects from then on.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class RoseStickerPack extends StickerFactory {

    /**
     * Null until the constructor returns normally; a failure inside createSticker means the next
     * call attempts the whole build again.
     */
    private static RoseStickerPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private RoseStickerPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        // false, as passed by getInstance, for the still .jpg sources.
        pack.animated = animated;

        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "sticker05_1.jpg"));
        stickers.add(createSticker(context, "sticker05_2.jpg"));
        stickers.add(createSticker(context, "sticker05_3.jpg"));
        stickers.add(createSticker(context, "sticker05_4.jpg"));
        stickers.add(createSticker(context, "sticker05_5.jpg"));
        stickers.add(createSticker(context, "sticker05_6.jpg"));
        stickers.add(createSticker(context, "sticker05_7.jpg"));
        stickers.add(createSticker(context, "sticker05_8.jpg"));
        stickers.add(createSticker(context, "sticker05_9.jpg"));
        stickers.add(createSticker(context, "sticker05_10.jpg"));
        stickers.add(createSticker(context, "sticker05_11.jpg"));
        stickers.add(createSticker(context, "sticker05_12.jpg"));
        stickers.add(createSticker(context, "sticker05_13.jpg"));
        stickers.add(createSticker(context, "sticker05_14.jpg"));
        stickers.add(createSticker(context, "sticker05_15.jpg"));
        stickers.add(createSticker(context, "sticker05_16.jpg"));
        stickers.add(createSticker(context, "sticker05_17.jpg"));
        stickers.add(createSticker(context, "sticker05_18.jpg"));

        // Placed after all eighteen adds, so the pack sees sticker05_1.jpg through
        // sticker05_18.jpg in order.
        pack.setStickers(stickers);
    }

    /**
     * Only the first caller's context is used, since the null check fails once the instance is
     * cached.
     */
    public static RoseStickerPack getInstance(Context context) {
        if (instance == null) {
            instance = new RoseStickerPack(context, "Rose", false);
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
