/*
 * Holds the preview ImageView, found by its sticker_preview id once per holder so a RecyclerView
 * adapter can reuse it.
 */
package com.renrevan.love.activities.stickerprovider;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;

class StickerPackViewHolder extends RecyclerView.ViewHolder {
    final ImageView previewImage;

    StickerPackViewHolder(View view) {
        super(view);
        previewImage = view.findViewById(R.id.sticker_preview);
    }
}
