/*
 * Holds one lazily built, unlocked birthday pack named "Happy Birthday". The private constructor
 * turns eighteen image files into stickers through the inherited createSticker and keeps them in a
 * public list, then hands that list to a StickerPack. getInstance creates the pack on the first
 * call and ignores the Context passed on later calls. getStickers and getPack return the stored
 * fields themselves.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class BirthdayStickers extends StickerFactory {


    private static BirthdayStickers instance = null;

    public ArrayList<PreviewItem> stickers;

    /**
     * Package-private and set once in the constructor, so every caller of getInstance shares this
     * pack.
     */
    StickerPack pack;

    private BirthdayStickers(Context context, String name, boolean locked) {
        pack = new StickerPack();
        pack.name = name;
        pack.locked = locked;
        stickers = new ArrayList<>();
        // Files go in from 1 to 18, and this order fixes each sticker's position in the list and
        // in the pack.
        stickers.add(createSticker(context, "sticker06_1.jpg"));
        stickers.add(createSticker(context, "sticker06_2.jpg"));
        stickers.add(createSticker(context, "sticker06_3.jpg"));
        stickers.add(createSticker(context, "sticker06_4.jpg"));
        stickers.add(createSticker(context, "sticker06_5.jpg"));
        stickers.add(createSticker(context, "sticker06_6.jpg"));
        stickers.add(createSticker(context, "sticker06_7.jpg"));
        stickers.add(createSticker(context, "sticker06_8.jpg"));
        stickers.add(createSticker(context, "sticker06_9.jpg"));
        stickers.add(createSticker(context, "sticker06_10.jpg"));
        stickers.add(createSticker(context, "sticker06_11.jpg"));
        stickers.add(createSticker(context, "sticker06_12.jpg"));
        stickers.add(createSticker(context, "sticker06_13.jpg"));
        stickers.add(createSticker(context, "sticker06_14.jpg"));
        stickers.add(createSticker(context, "sticker06_15.jpg"));
        stickers.add(createSticker(context, "sticker06_16.jpg"));
        stickers.add(createSticker(context, "sticker06_17.jpg"));
        stickers.add(createSticker(context, "sticker06_18.jpg"));
        // The pack receives the list only after all eighteen stickers have been added.
        pack.setStickers(stickers);
    }

    public static BirthdayStickers getInstance(Context context) {
        if (instance == null) {
            instance = new BirthdayStickers(context, "Happy Birthday", false);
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
