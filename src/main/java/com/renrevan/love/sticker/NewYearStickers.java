/*
 * Holds one lazily built, unlocked "Happy New Year" pack of fifteen jpg stickers made through the
 * inherited createSticker. The sticker list lives only inside the constructor and reaches callers
 * through getPack. getInstance builds the pack on the first call and ignores the Context passed on
 * any later call.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class NewYearStickers extends StickerFactory {

    private static NewYearStickers instance = null;

    StickerPack pack;

    /**
     * Private, so getInstance is the only way to create the pack; the name and locked flag come
     * from that call.
     */
    private NewYearStickers(Context context, String name, boolean locked) {
        pack = new StickerPack();
        pack.name = name;
        pack.locked = locked;
        ArrayList<PreviewItem> stickers = new ArrayList<>();
        // Stickers keep file order 1 to 15 within the pack.
        stickers.add(createSticker(context, "sticker_newyear_1.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_2.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_3.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_4.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_5.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_6.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_7.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_8.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_9.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_10.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_11.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_12.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_13.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_14.jpg"));
        stickers.add(createSticker(context, "sticker_newyear_15.jpg"));
        pack.setStickers(stickers);
    }

    public static NewYearStickers getInstance(Context context) {
        if (instance == null) {
            // Only the Context from this first call is used to resolve the sticker files.
            instance = new NewYearStickers(context, "Happy New Year", false);
        }
        return instance;
    }



    public StickerPack getPack() {
        return pack;
    }
}
