/*
 * Builds one shared list of greeting template stickers, one for each smile name. Each name is
 * turned into a drawable id, and SmileStickerList makes a template from that id. getInstance
 * builds the list on the first call only, so any Context passed on later calls is ignored.
 */
package com.renrevan.love.sticker;

import android.content.Context;

import java.util.ArrayList;

public class AssetStickers extends StickerFactory {

    private static AssetStickers instance = null;

    public ArrayList<PreviewItem> stickers;

    public AssetStickers(Context context) {
        stickers = new ArrayList<>();
        ArrayList<String> smiles = SmileStickerList.getSmileNames();

        for (int i = 0; i < smiles.size(); i++) {

            int drawable = StickerShare.getDrawableId(context, smiles.get(i));
            TemplateItem template  = SmileStickerList.getGreetingSticker(context, drawable);
            // A null template is skipped, so the list can hold fewer items than there are smile
            // names.
            if ( template != null ) stickers.add(template);
        }
    }

    public static AssetStickers getInstance(Context context) {
        if (instance == null) {
            instance = new AssetStickers(context);
        }
        return instance;
    }


    public ArrayList<PreviewItem> getStickers() {
        return stickers;
    }
}
