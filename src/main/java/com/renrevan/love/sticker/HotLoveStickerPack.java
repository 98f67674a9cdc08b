/*
 * Produces one non-animated "Hot Love" pack of twenty-four .jpg stickers, made the first time
 * getInstance runs and reused afterwards. The private constructor runs each file name through the
 * inherited createSticker and gathers the PreviewItems in ascending order. It then gives that list
 * to a new StickerPack. getStickers returns the list that was handed to setStickers, and getPack
 * returns the pack itself.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class HotLoveStickerPack extends StickerFactory {

    /**
     * Null until the first construction completes; an exception from createSticker stops the
     * assignment, so a later call repeats the whole build.
     */
    private static HotLoveStickerPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private HotLoveStickerPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        pack.animated = animated;

        // Kept in a field as well as given to the pack, so getStickers can return it without going
        // through StickerPack.
        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "sticker01_1.jpg"));
        stickers.add(createSticker(context, "sticker01_2.jpg"));
        stickers.add(createSticker(context, "sticker01_3.jpg"));
        stickers.add(createSticker(context, "sticker01_4.jpg"));
        stickers.add(createSticker(context, "sticker01_5.jpg"));
        stickers.add(createSticker(context, "sticker01_6.jpg"));
        stickers.add(createSticker(context, "sticker01_7.jpg"));
        stickers.add(createSticker(context, "sticker01_8.jpg"));
        stickers.add(createSticker(context, "sticker01_9.jpg"));
        stickers.add(createSticker(context, "sticker01_10.jpg"));
        stickers.add(createSticker(context, "sticker01_11.jpg"));
        stickers.add(createSticker(context, "sticker01_12.jpg"));
        stickers.add(createSticker(context, "sticker01_13.jpg"));
        stickers.add(createSticker(context, "sticker01_14.jpg"));
        stickers.add(createSticker(context, "sticker01_15.jpg"));
        stickers.add(createSticker(context, "sticker01_16.jpg"));
        stickers.add(createSticker(context, "sticker01_17.jpg"));
        stickers.add(createSticker(context, "sticker01_18.jpg"));
        stickers.add(createSticker(context, "sticker01_19.jpg"));
        stickers.add(createSticker(context, "sticker01_20.jpg"));
        stickers.add(createSticker(context, "sticker01_21.jpg"));
        stickers.add(createSticker(context, "sticker01_22.jpg"));
        stickers.add(createSticker(context, "sticker01_23.jpg"));
        stickers.add(createSticker(context, "sticker01_24.jpg"));

        // Called once all twenty-four items are added, so the pack receives sticker01_1.jpg
        // through sticker01_24.jpg in order.
        pack.setStickers(stickers);
    }

    /**
     * A context passed after the first successful call is not used, because the cached instance is
     * returned directly.
     */
    public static HotLoveStickerPack getInstance(Context context) {
        if (instance == null) {
            instance = new HotLoveStickerPack(context, "Hot Love", false);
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
