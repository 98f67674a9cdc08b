/*
 * Computes GIF grid cell heights from the screen width and the tiny GIF's aspect ratio, so a tile
 * has its final height before the image loads.
 */
package com.landeza.android.doo.search.utils;

import android.content.Context;

import com.tenor.android.core.model.impl.Result;

public class ItemSizeUtils {

    /**
     * The height in pixels of a cell (screen width - spacing) / columns wide, in the GIF's aspect
     * ratio; square when the GIF's size is unknown.
     */
    public static int getItemHeight(Context context, Result result, int columns, int spacingPx) {
        int width = (context.getResources().getDisplayMetrics().widthPixels - spacingPx) / columns;
        int[] dims = result.getMedias() == null || result.getMedias().getTinyGif() == null
                ? null : result.getMedias().getTinyGif().getDims();
        // Guards the division below: without a positive width value, the cell stays square.
        if (dims == null || dims.length < 2 || dims[0] <= 0) {
            return width;
        }
        // Width 360 with dims [200, 100] gives 360 * 100 / 200 = 180.
        return width * dims[1] / dims[0];
    }
}
