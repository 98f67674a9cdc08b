/*
 * Base for sticker sets that turn image file names into preview items carrying their drawable ids.
 */
package com.renrevan.love.sticker;

import android.content.Context;

public abstract class StickerFactory {
    protected PreviewItem createSticker(Context context, String fileName){
        int id = StickerShare.getDrawableId(context, fileName);
        return new PreviewItem(id, fileName);
    }
}
