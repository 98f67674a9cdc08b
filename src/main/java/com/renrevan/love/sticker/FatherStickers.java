/*
 * Builds one shared list of 23 father stickers, each a PreviewItem holding a drawable id found by
 * name together with that name. The list starts with files 16 to 23, which carry a .gif suffix,
 * and then has files 1 to 15 with no suffix, so list position 0 holds file 16.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import java.util.ArrayList;

public class FatherStickers extends StickerFactory {

    private static FatherStickers instance = null;

    private Context context;

    public ArrayList<PreviewItem> stickers;

    public FatherStickers(Context context) {
        this.context = context;
        stickers = new ArrayList<>();

        // i runs from 15 to 22 and the name uses i + 1, which gives father01_16.gif through
        // father01_23.gif.
        for (int i = 15; i < 23; i++) {
            String file = "father01_" + (i + 1) + ".gif";
            PreviewItem sticker = new PreviewItem(StickerShare.getDrawableId(this.context, file), file);
            stickers.add(sticker);
        }

        for (int i = 0; i < 15; i++) {
            String file = "father01_" + (i + 1);
            PreviewItem sticker = new PreviewItem(StickerShare.getDrawableId(this.context, file), file);
            stickers.add(sticker);
        }
    }

    public static FatherStickers getInstance(Context context) {
        if (instance == null) {
            instance = new FatherStickers(context);
        }
        return instance;
    }


    public ArrayList<PreviewItem> getStickers() {
        return stickers;
    }
}
