/*
 * Wraps a SPStickerPackListActivity reference as a StickerPackAdapter.StickerPackListener and
 * keeps it in a public final field.
 */
package com.renrevan.love.activities;

import com.renrevan.love.activities.sticker.StickerPackAdapter;

public final class StickerPackListCallback implements StickerPackAdapter.StickerPackListener {
    public final SPStickerPackListActivity activity;

    public StickerPackListCallback(final SPStickerPackListActivity activity) {
        this.activity = activity;
    }
}
