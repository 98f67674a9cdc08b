/*
 * Builds the "Kiss" sticker pack once and hands the same object to every later caller of
 * getInstance. The private constructor turns 21 image names, sticker03_1.jpg through
 * sticker03_21.jpg, into preview items through the inherited createSticker lookup. It stores them
 * in an unlocked StickerPack named "Kiss" and keeps the same list in stickers.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import com.renrevan.love.activities.sticker.StickerPack;

import java.util.ArrayList;

public class KissStickerSet extends StickerFactory {
        /**
         * Set on the first getInstance call and kept for the life of the process.
         */
        private static KissStickerSet instance;
        /**
         * Holds the list built in the constructor, in file order 1 to 21.
         */
        public ArrayList<PreviewItem> stickers;
        StickerPack info;

    private KissStickerSet(Context context, String name, boolean locked)
    {
        info = new StickerPack();
        info.name = name;
        info.locked = locked;
        ArrayList<PreviewItem> items = new ArrayList<>();
        // Each drawable id comes from the name without ".jpg". A name with no matching drawable
        // still adds an item, with id 0.
        items.add(createSticker(context, "sticker03_1.jpg"));
        items.add(createSticker(context, "sticker03_2.jpg"));
        items.add(createSticker(context, "sticker03_3.jpg"));
        items.add(createSticker(context, "sticker03_4.jpg"));
        items.add(createSticker(context, "sticker03_5.jpg"));
        items.add(createSticker(context, "sticker03_6.jpg"));
        items.add(createSticker(context, "sticker03_7.jpg"));
        items.add(createSticker(context, "sticker03_8.jpg"));
        items.add(createSticker(context, "sticker03_9.jpg"));
        items.add(createSticker(context, "sticker03_10.jpg"));
        items.add(createSticker(context, "sticker03_11.jpg"));
        items.add(createSticker(context, "sticker03_12.jpg"));
        items.add(createSticker(context, "sticker03_13.jpg"));
        items.add(createSticker(context, "sticker03_14.jpg"));
        items.add(createSticker(context, "sticker03_15.jpg"));
        items.add(createSticker(context, "sticker03_16.jpg"));
        items.add(createSticker(context, "sticker03_17.jpg"));
        items.add(createSticker(context, "sticker03_18.jpg"));
        items.add(createSticker(context, "sticker03_19.jpg"));
        items.add(createSticker(context, "sticker03_20.jpg"));
        items.add(createSticker(context, "sticker03_21.jpg"));
        info.setStickers(items);
        stickers = items;
    }


    public static KissStickerSet getInstance(Context context)
    {
        // Only the first call's context builds the set; later contexts are ignored because the
        // cached instance is returned.
        if(instance == null){
            instance = new KissStickerSet(context, "Kiss", false);
        }
        return instance;
    }

    public ArrayList<PreviewItem> getStickers()
    {
        return stickers;
    }
    public StickerPack getInfo()
    {
        return info;
    }

}
