/*
 * Lazily builds one animated pack, "Flowers and butterflies GIFs", from twelve .gif files. The
 * private constructor converts each name into a PreviewItem through the inherited createSticker
 * and passes the list to a new StickerPack. getStickers and getPack return those same objects on
 * every call.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class FlowersButterfliesGifPack extends StickerFactory {

    /**
     * Remains null if construction throws, so getInstance retries on its next call.
     */
    private static FlowersButterfliesGifPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private FlowersButterfliesGifPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        pack.animated = animated;

        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "smile_d_1.gif"));
        stickers.add(createSticker(context, "smile_d_2.gif"));
        stickers.add(createSticker(context, "smile_d_3.gif"));
        stickers.add(createSticker(context, "smile_d_4.gif"));
        stickers.add(createSticker(context, "smile_d_5.gif"));
        stickers.add(createSticker(context, "smile_d_6.gif"));
        stickers.add(createSticker(context, "smile_d_7.gif"));
        stickers.add(createSticker(context, "smile_d_8.gif"));
        stickers.add(createSticker(context, "smile_d_9.gif"));
        stickers.add(createSticker(context, "smile_d_10.gif"));
        stickers.add(createSticker(context, "smile_d_11.gif"));
        stickers.add(createSticker(context, "smile_d_12.gif"));

        // Runs after the twelfth add; the pack's list runs from smile_d_1.gif to smile_d_12.gif in
        // that order.
        pack.setStickers(stickers);
    }

    /**
     * Builds with the context of the first call only; every later call returns the same object.
     */
    public static FlowersButterfliesGifPack getInstance(Context context) {
        if (instance == null) {
            instance = new FlowersButterfliesGifPack(context, "Flowers and butterflies GIFs", true);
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
