/*
 * Builds one "Animal Memes" pack of fifteen .jpg stickers and keeps it for the life of the
 * process. getInstance creates it on the first call, and the private constructor turns each file
 * name into a PreviewItem through the inherited createSticker. It then hands the ordered list to a
 * new StickerPack, and getStickers and getPack return those same objects on every later call.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class AnimalMemesStickerPack extends StickerFactory {

    /**
     * Stays null until a constructor call completes; if createSticker throws, the assignment never
     * happens and the next getInstance call tries again.
     */
    private static AnimalMemesStickerPack instance = null;
    StickerPack pack;
    public ArrayList<PreviewItem> stickers;

    private AnimalMemesStickerPack(Context context, String name, boolean animated) {
        pack = new StickerPack();
        pack.name = name;
        // Passed as false by getInstance, matching the still .jpg files below.
        pack.animated = animated;

        stickers = new ArrayList<>();

        stickers.add(createSticker(context, "smile_animal_1.jpg"));
        stickers.add(createSticker(context, "smile_animal_2.jpg"));
        stickers.add(createSticker(context, "smile_animal_3.jpg"));
        stickers.add(createSticker(context, "smile_animal_4.jpg"));
        stickers.add(createSticker(context, "smile_animal_5.jpg"));
        stickers.add(createSticker(context, "smile_animal_6.jpg"));
        stickers.add(createSticker(context, "smile_animal_7.jpg"));
        stickers.add(createSticker(context, "smile_animal_8.jpg"));
        stickers.add(createSticker(context, "smile_animal_9.jpg"));
        stickers.add(createSticker(context, "smile_animal_10.jpg"));
        stickers.add(createSticker(context, "smile_animal_11.jpg"));
        stickers.add(createSticker(context, "smile_animal_12.jpg"));
        stickers.add(createSticker(context, "smile_animal_13.jpg"));
        stickers.add(createSticker(context, "smile_animal_14.jpg"));
        stickers.add(createSticker(context, "smile_animal_15.jpg"));

        // Called after all fifteen adds, so the pack gets the list in name order, entries 1
        // through 15.
        pack.setStickers(stickers);
    }

    /**
     * Only the first call's context is used; later calls return the cached object and ignore their
     * argument.
     */
    public static AnimalMemesStickerPack getInstance(Context context) {
        if (instance == null) {
            instance = new AnimalMemesStickerPack(context, "Animal Memes", false);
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
