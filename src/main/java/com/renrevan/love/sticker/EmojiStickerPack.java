/*
 * Creates on demand a single non-animated pack named "Emoji Stickers" holding twenty-four .jpg
 * stickers. getInstance is the only entry point, since the constructor is private. That
 * constructor turns each file name into a PreviewItem with the inherited createSticker, in
 * ascending order, and gives the list to a fresh StickerPack. getStickers exposes the list object
 * that was passed to setStickers, and getPack exposes the pack.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class EmojiStickerPack extends StickerFactory {

    /**
     * Assigned only once the constructor returns normally, so a failing createSticker leaves it
     * null and the next getInstance call rebuilds from scratch.
     */
    private static EmojiStickerPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private EmojiStickerPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        pack.animated = animated;

        // Filled in the exact order shown; position 0 holds sticker02_1.jpg and position 23 holds
        // sticker02_24.jpg.
        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "sticker02_1.jpg"));
        stickers.add(createSticker(context, "sticker02_2.jpg"));
        stickers.add(createSticker(context, "sticker02_3.jpg"));
        stickers.add(createSticker(context, "sticker02_4.jpg"));
        stickers.add(createSticker(context, "sticker02_5.jpg"));
        stickers.add(createSticker(context, "sticker02_6.jpg"));
        stickers.add(createSticker(context, "sticker02_7.jpg"));
        stickers.add(createSticker(context, "sticker02_8.jpg"));
        stickers.add(createSticker(context, "sticker02_9.jpg"));
        stickers.add(createSticker(context, "sticker02_10.jpg"));
        stickers.add(createSticker(context, "sticker02_11.jpg"));
        stickers.add(createSticker(context, "sticker02_12.jpg"));
        stickers.add(createSticker(context, "sticker02_13.jpg"));
        stickers.add(createSticker(context, "sticker02_14.jpg"));
        stickers.add(createSticker(context, "sticker02_15.jpg"));
        stickers.add(createSticker(context, "sticker02_16.jpg"));
        stickers.add(createSticker(context, "sticker02_17.jpg"));
        stickers.add(createSticker(context, "sticker02_18.jpg"));
        stickers.add(createSticker(context, "sticker02_19.jpg"));
        stickers.add(createSticker(context, "sticker02_20.jpg"));
        stickers.add(createSticker(context, "sticker02_21.jpg"));
        stickers.add(createSticker(context, "sticker02_22.jpg"));
        stickers.add(createSticker(context, "sticker02_23.jpg"));
        stickers.add(createSticker(context, "sticker02_24.jpg"));

        // Comes last so that every one of the twenty-four items is in the list the pack receives.
        pack.setStickers(stickers);
    }

    /**
     * Caches the first result; any later context is ignored because the null check no longer
     * passes.
     */
    public static EmojiStickerPack getInstance(Context context) {
        if (instance == null) {
            instance = new EmojiStickerPack(context, "Emoji Stickers", false);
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
