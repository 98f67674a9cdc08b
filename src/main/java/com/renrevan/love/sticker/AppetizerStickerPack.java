/*
 * Builds one shared, non-premium StickerPack titled "Christmas Appetizers". It holds fifteen
 * stickers made by createSticker from the file names sticker_appet_1.jpg to sticker_appet_15.jpg,
 * in that order. The pack is built on the first getInstance call and the same object is returned
 * afterwards.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class AppetizerStickerPack extends StickerFactory {

    /**
     * A static field, so the single instance lives as long as the class stays loaded.
     */
    private static AppetizerStickerPack instance;
     /**
      * Package-private, so classes in this package can read it directly. getPack returns this same
      * object.
      */
     StickerPack pack;

    private AppetizerStickerPack(Context context, String title, boolean premium) {
        pack = new StickerPack();
        pack.name = title;
        pack.premium = premium;

        ArrayList<PreviewItem> stickers = new ArrayList<>();

        // Only the context of the first getInstance call reaches createSticker.
        stickers.add(createSticker(context, "sticker_appet_1.jpg"));
        stickers.add(createSticker(context, "sticker_appet_2.jpg"));
        stickers.add(createSticker(context, "sticker_appet_3.jpg"));
        stickers.add(createSticker(context, "sticker_appet_4.jpg"));
        stickers.add(createSticker(context, "sticker_appet_5.jpg"));
        stickers.add(createSticker(context, "sticker_appet_6.jpg"));
        stickers.add(createSticker(context, "sticker_appet_7.jpg"));
        stickers.add(createSticker(context, "sticker_appet_8.jpg"));
        stickers.add(createSticker(context, "sticker_appet_9.jpg"));
        stickers.add(createSticker(context, "sticker_appet_10.jpg"));
        stickers.add(createSticker(context, "sticker_appet_11.jpg"));
        stickers.add(createSticker(context, "sticker_appet_12.jpg"));
        stickers.add(createSticker(context, "sticker_appet_13.jpg"));
        stickers.add(createSticker(context, "sticker_appet_14.jpg"));
        stickers.add(createSticker(context, "sticker_appet_15.jpg"));

        pack.setStickers(stickers);
    }

    /**
     * Only the first call's context is used. Later calls ignore their argument and get the same
     * object back.
     */
    public static AppetizerStickerPack getInstance(Context context) {
        if (instance == null) {
            instance = new AppetizerStickerPack(context, "Christmas Appetizers", false);
        }

        return instance;
    }

    public StickerPack getPack() {
        return pack;
    }
}
