/*
 * Builds one shared list of twenty stickers whose drawable ids are looked up by the names
 * lovean_ho2_1 to lovean_ho2_20. getInstance builds the list on the first call only.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import java.util.ArrayList;

public class LoveanStickers extends StickerFactory {

    private static LoveanStickers instance = null;

    private Context context;

    public ArrayList<PreviewItem> stickers;

    public LoveanStickers(Context context) {
        this.context = context;
        stickers = new ArrayList<>();

        for (int i = 0; i < 20; i++) {
            // The name adds 1 to i, so numbering runs from 1 to 20 rather than from 0.
            String file = "lovean_ho2_" + (i + 1);
            PreviewItem sticker = new PreviewItem(StickerShare.getDrawableId(this.context, file), file);
            stickers.add(sticker);
        }
    }

    public static LoveanStickers getInstance(Context context) {
        if (instance == null) {
            instance = new LoveanStickers(context);
        }
        return instance;
    }


    public ArrayList<PreviewItem> getStickers() {
        return stickers;
    }
}
