/*
 * Holds a StickerPackListFragment in a final public field and is typed as a StickerPackListener.
 */
package com.landeza.android.search.fragment;

import com.renrevan.love.activities.sticker.StickerPackAdapter.StickerPackListener;

public final class HomeFragmentWrapper implements StickerPackListener {

    public final StickerPackListFragment fragment;

    public HomeFragmentWrapper(StickerPackListFragment fragment) {
        this.fragment = fragment;
    }
}
