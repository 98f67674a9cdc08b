/*
 * Holds the preview ImageView of one sticker grid item, looked up by id once when the holder is
 * created.
 */
package com.renrevan.love.stickers;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;

class StickerImageViewHolder extends RecyclerView.ViewHolder {

  final ImageView previewImage;

  StickerImageViewHolder(View itemView) {
    super(itemView);
    previewImage = itemView.findViewById(R.id.sticker_preview);
  }
}
