/*
 * Builds one shared, non-premium StickerPack titled "Christmas". It holds fifteen stickers made by
 * createSticker from sticker_xmas_1.jpg to sticker_xmas_15.jpg, in that order. The pack is created
 * on the first getInstance call and reused after that.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class ChristmasStickerPack extends StickerFactory {

    /**
     * A static field, so the one instance is kept for as long as the class stays loaded.
     */
    private static ChristmasStickerPack instance;
     /**
      * Package-private and returned as the same object by getPack, so changes made through either
      * path are shared.
      */
     StickerPack pack;

    private ChristmasStickerPack(Context context, String title, boolean premium) {
        pack = new StickerPack();
        pack.name = title;
        pack.premium = premium;

        ArrayList<PreviewItem> stickers = new ArrayList<>();

        stickers.add(createSticker(context, "sticker_xmas_1.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_2.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_3.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_4.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_5.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_6.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_7.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_8.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_9.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_10.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_11.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_12.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_13.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_14.jpg"));
        stickers.add(createSticker(context, "sticker_xmas_15.jpg"));

        pack.setStickers(stickers);
    }

    /**
     * The context is used only when the pack is first built. Every later call returns the existing
     * instance unchanged.
     */
    public static ChristmasStickerPack getInstance(Context context) {
        if (instance == null) {
            instance = new ChristmasStickerPack(context, "Christmas", false);
        }

        return instance;
    }

    public StickerPack getPack() {
        return pack;
    }
}
