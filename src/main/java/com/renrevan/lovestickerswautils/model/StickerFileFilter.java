package com.renrevan.lovestickerswautils.model;

import com.renrevan.lovestickerswautils.StickerPackLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Directory filter that passes each candidate to StickerPackLoader.acceptDirectory, with the
 * animated flag, URI list and callback fixed at construction.
 */
public class StickerFileFilter implements FileFilter {

    public final boolean animated;
    public final List uris;
    public StickerPackLoader.OnPacksLoadedListener callback;

    public StickerFileFilter(boolean animated, List uris, StickerPackLoader.OnPacksLoadedListener callback) {
        this.animated = animated;
        this.uris = uris;
        this.callback = callback;
    }


    @Override
    public boolean accept(File pathname) {
        return StickerPackLoader.acceptDirectory(animated, uris, callback, pathname);
    }
}
