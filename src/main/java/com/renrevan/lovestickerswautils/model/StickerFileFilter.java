package com.renrevan.lovestickerswautils.model;

import com.renrevan.lovestickerswautils.StickerPackLoader;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * Directory filter that passes each candidate to StickerPackLoader.acceptDirectory, with the
 * recurse flag, pack list and callback fixed at construction.
 */
public class StickerFileFilter implements FileFilter {

    public final boolean recurse;
    public final List packs;
    public StickerPackLoader.OnPacksLoadedListener callback;

    public StickerFileFilter(boolean recurse, List packs, StickerPackLoader.OnPacksLoadedListener callback) {
        this.recurse = recurse;
        this.packs = packs;
        this.callback = callback;
    }


    @Override
    public boolean accept(File pathname) {
        return StickerPackLoader.acceptDirectory(recurse, packs, callback, pathname);
    }
}
