/*
 * Holds one lazily built, unlocked "Good Morning" pack of twelve webp stickers made through the
 * inherited createSticker. Unlike the birthday pack, the sticker list is local to the constructor,
 * so callers reach the stickers only through getPack. getInstance creates the pack on the first
 * call and ignores the Context passed on later calls.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class MorningStickers extends StickerFactory {


    private static MorningStickers instance = null;

    /**
     * Package-private and set once in the constructor; getInstance returns the same object on
     * every call, so all callers share this pack.
     */
    StickerPack pack;

    private MorningStickers(Context context, String name, boolean locked) {
        pack = new StickerPack();
        pack.name = name;
        pack.locked = locked;
        ArrayList<PreviewItem> stickers = new ArrayList<>();
        stickers.add(createSticker(context, "sticker_morning_1.webp"));
        stickers.add(createSticker(context, "sticker_morning_2.webp"));
        stickers.add(createSticker(context, "sticker_morning_3.webp"));
        stickers.add(createSticker(context, "sticker_morning_4.webp"));
        stickers.add(createSticker(context, "sticker_morning_5.webp"));
        stickers.add(createSticker(context, "sticker_morning_6.webp"));
        stickers.add(createSticker(context, "sticker_morning_7.webp"));
        stickers.add(createSticker(context, "sticker_morning_8.webp"));
        stickers.add(createSticker(context, "sticker_morning_9.webp"));
        stickers.add(createSticker(context, "sticker_morning_10.webp"));
        stickers.add(createSticker(context, "sticker_morning_11.webp"));
        stickers.add(createSticker(context, "sticker_morning_12.webp"));
        // The pack gets the list after all twelve files have been added, in order from 1 to 12.
        pack.setStickers(stickers);
    }

    public static MorningStickers getInstance(Context context) {
        if (instance == null) {
            instance = new MorningStickers(context, "Good Morning", false);
        }
        return instance;
    }



    public StickerPack getPack() {
        return pack;
    }
}
