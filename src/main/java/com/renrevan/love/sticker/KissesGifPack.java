/*
 * Builds, once, the animated "Kisses GIFs" pack from twelve .gif files. The private constructor
 * turns each name into a PreviewItem with the inherited createSticker and hands the ordered list
 * to a new StickerPack. getStickers and getPack return the cached objects.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class KissesGifPack extends StickerFactory {

    /**
     * Left null if construction throws, so the following getInstance call rebuilds.
     */
    private static KissesGifPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private KissesGifPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        pack.animated = animated;

        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "smile_c_1.gif"));
        stickers.add(createSticker(context, "smile_c_2.gif"));
        stickers.add(createSticker(context, "smile_c_3.gif"));
        stickers.add(createSticker(context, "smile_c_4.gif"));
        stickers.add(createSticker(context, "smile_c_5.gif"));
        stickers.add(createSticker(context, "smile_c_6.gif"));
        stickers.add(createSticker(context, "smile_c_7.gif"));
        stickers.add(createSticker(context, "smile_c_8.gif"));
        stickers.add(createSticker(context, "smile_c_9.gif"));
        stickers.add(createSticker(context, "smile_c_10.gif"));
        stickers.add(createSticker(context, "smile_c_11.gif"));
        stickers.add(createSticker(context, "smile_c_12.gif"));

        // After the twelfth add, so the pack's list runs smile_c_1.gif to smile_c_12.gif.
        pack.setStickers(stickers);
    }

    /**
     * The first caller's context is the one used; every other caller gets the same instance.
     */
    public static KissesGifPack getInstance(Context context) {
        if (instance == null) {
            instance = new KissesGifPack(context, "Kisses GIFs", true);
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
