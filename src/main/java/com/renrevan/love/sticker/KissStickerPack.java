/*
 * Keeps a single "Kiss" pack of eighteen still .jpg stickers, built the first time getInstance is
 * called. Construction maps each file name to a PreviewItem using the inherited createSticker. The
 * resulting list, in number order, is set on a new StickerPack. getStickers and getPack return
 * those same two objects on every later call.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class KissStickerPack extends StickerFactory {

    /**
     * Assigned only after the constructor returns, so a failed build leaves it null and the next
     * getInstance call tries again.
     */
    private static KissStickerPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private KissStickerPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        // getInstance supplies false, fitting the .jpg sources.
        pack.animated = animated;

        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "sticker04_1.jpg"));
        stickers.add(createSticker(context, "sticker04_2.jpg"));
        stickers.add(createSticker(context, "sticker04_3.jpg"));
        stickers.add(createSticker(context, "sticker04_4.jpg"));
        stickers.add(createSticker(context, "sticker04_5.jpg"));
        stickers.add(createSticker(context, "sticker04_6.jpg"));
        stickers.add(createSticker(context, "sticker04_7.jpg"));
        stickers.add(createSticker(context, "sticker04_8.jpg"));
        stickers.add(createSticker(context, "sticker04_9.jpg"));
        stickers.add(createSticker(context, "sticker04_10.jpg"));
        stickers.add(createSticker(context, "sticker04_11.jpg"));
        stickers.add(createSticker(context, "sticker04_12.jpg"));
        stickers.add(createSticker(context, "sticker04_13.jpg"));
        stickers.add(createSticker(context, "sticker04_14.jpg"));
        stickers.add(createSticker(context, "sticker04_15.jpg"));
        stickers.add(createSticker(context, "sticker04_16.jpg"));
        stickers.add(createSticker(context, "sticker04_17.jpg"));
        stickers.add(createSticker(context, "sticker04_18.jpg"));

        // Follows the last add, so the pack gets all eighteen entries with sticker04_1.jpg at
        // index 0.
        pack.setStickers(stickers);
    }

    /**
     * Uses the context only on the call that actually constructs; later callers share the cached
     * pack.
     */
    public static KissStickerPack getInstance(Context context) {
        if (instance == null) {
            instance = new KissStickerPack(context, "Kiss", false);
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
