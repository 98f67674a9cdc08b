/*
 * Builds a single non-animated "Sticker Text" pack of eighteen .jpg stickers on the first
 * getInstance call. The private constructor wraps each file name in a PreviewItem via the
 * inherited createSticker and hands the list to a new StickerPack. Unlike the other packs, the
 * list is a local variable with no getter here, so callers reach the stickers only through
 * getPack.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class StickerTextPack extends StickerFactory {

    /**
     * Stays null if the constructor throws, so a later getInstance call retries.
     */
    private static StickerTextPack instance = null;
    StickerPack pack;

    private StickerTextPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        pack.animated = animated;

        // A local variable, so after the constructor returns, the only reference kept here is
        // whatever the pack holds.
        ArrayList<PreviewItem> stickers = new ArrayList<>();

        stickers.add(createSticker(context, "sticker07_1.jpg"));
        stickers.add(createSticker(context, "sticker07_2.jpg"));
        stickers.add(createSticker(context, "sticker07_3.jpg"));
        stickers.add(createSticker(context, "sticker07_4.jpg"));
        stickers.add(createSticker(context, "sticker07_5.jpg"));
        stickers.add(createSticker(context, "sticker07_6.jpg"));
        stickers.add(createSticker(context, "sticker07_7.jpg"));
        stickers.add(createSticker(context, "sticker07_8.jpg"));
        stickers.add(createSticker(context, "sticker07_9.jpg"));
        stickers.add(createSticker(context, "sticker07_10.jpg"));
        stickers.add(createSticker(context, "sticker07_11.jpg"));
        stickers.add(createSticker(context, "sticker07_12.jpg"));
        stickers.add(createSticker(context, "sticker07_13.jpg"));
        stickers.add(createSticker(context, "sticker07_14.jpg"));
        stickers.add(createSticker(context, "sticker07_15.jpg"));
        stickers.add(createSticker(context, "sticker07_16.jpg"));
        stickers.add(createSticker(context, "sticker07_17.jpg"));
        stickers.add(createSticker(context, "sticker07_18.jpg"));

        // After the eighteenth add, so the pack receives sticker07_1.jpg through sticker07_18.jpg
        // in order.
        pack.setStickers(stickers);
    }

    /**
     * Constructs only while instance is null; the context of any later call is ignored.
     */
    public static StickerTextPack getInstance(Context context) {
        if (instance == null) {
            instance = new StickerTextPack(context, "Sticker Text", false);
        }
        return instance;
    }

    public StickerPack getPack() {
        return pack;
    }
}
