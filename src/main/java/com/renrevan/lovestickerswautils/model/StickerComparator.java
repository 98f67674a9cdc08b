/*
 * Raw Comparator that orders sticker packs by delegating to StickerPackLoader.compareByModified.
 */
package com.renrevan.lovestickerswautils.model;

import com.renrevan.lovestickerswautils.StickerPack;
import com.renrevan.lovestickerswautils.StickerPackLoader;

import java.util.Comparator;

public class StickerComparator implements Comparator {

    public static final StickerComparator INSTANCE = new StickerComparator();

    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments are cast to StickerPack, so any other type throws ClassCastException.
        return StickerPackLoader.compareByModified((StickerPack) o1, (StickerPack) o2);
    }
}
