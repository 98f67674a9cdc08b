/*
 * Provides one animated pack named "Love Stickers GIFs" with eighteen .gif stickers, built when
 * getInstance is first called. Each name becomes a PreviewItem through the inherited
 * createSticker, and the list is collected in order and set on a new StickerPack. getStickers and
 * getPack then keep returning those objects.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class LoveGifPack extends StickerFactory {

    /**
     * Holds the cached instance; it stays null when the constructor throws, so a later call builds
     * again.
     */
    private static LoveGifPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private LoveGifPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        pack.animated = animated;

        // Also kept as a field, so getStickers returns the list that was passed to setStickers.
        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "smile_a_1.gif"));
        stickers.add(createSticker(context, "smile_a_2.gif"));
        stickers.add(createSticker(context, "smile_a_3.gif"));
        stickers.add(createSticker(context, "smile_a_4.gif"));
        stickers.add(createSticker(context, "smile_a_5.gif"));
        stickers.add(createSticker(context, "smile_a_6.gif"));
        stickers.add(createSticker(context, "smile_a_7.gif"));
        stickers.add(createSticker(context, "smile_a_8.gif"));
        stickers.add(createSticker(context, "smile_a_9.gif"));
        stickers.add(createSticker(context, "smile_a_10.gif"));
        stickers.add(createSticker(context, "smile_a_11.gif"));
        stickers.add(createSticker(context, "smile_a_12.gif"));
        stickers.add(createSticker(context, "smile_a_13.gif"));
        stickers.add(createSticker(context, "smile_a_14.gif"));
        stickers.add(createSticker(context, "smile_a_15.gif"));
        stickers.add(createSticker(context, "smile_a_16.gif"));
        stickers.add(createSticker(context, "smile_a_17.gif"));
        stickers.add(createSticker(context, "smile_a_18.gif"));

        // Comes after the eighteenth add, so the pack's list starts at smile_a_1.gif and ends at
        // smile_a_18.gif.
        pack.setStickers(stickers);
    }

    /**
     * Builds only when instance is null; the context passed to any later call has no effect.
     */
    public static LoveGifPack getInstance(Context context) {
        if (instance == null) {
            instance = new LoveGifPack(context, "Love Stickers GIFs", true);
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
