/*
 * Caches the views of one sticker pack row so binding does not repeat findViewById lookups. On
 * each bind, StickerPackListAdapter fills in the title, the four preview slots, the add button and
 * the animation indicator.
 */
package com.renrevan.love.stickers;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;

public class StickerPackViewHolder extends RecyclerView.ViewHolder {
  final TextView titleView;
  final TextView fileSizeText;
  final ImageView addButton;
  final View rootView;
  public final LinearLayout imageList;
  /**
   * The four preview slots, which StickerPackListAdapter fills in order with the pack's first four
   * stickers.
   */
  ImageView packImage1, packImage2, packImage3, packImage4;
  final ImageView animationIndicator;

  /**
   * findViewById returns null for an id the inflated layout lacks, so the row layout has to
   * contain all of these ids.
   */
  StickerPackViewHolder(View itemView) {
    super(itemView);
    this.rootView = itemView;
    this.titleView = itemView.findViewById(R.id.sticker_pack_title);
    this.fileSizeText = itemView.findViewById(R.id.sticker_pack_filesize);
    this.addButton = itemView.findViewById(R.id.add_button_on_list);
    this.imageList = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    this.animationIndicator = itemView.findViewById(R.id.sticker_pack_animation_indicator);
    packImage1 = itemView.findViewById(R.id.pack_img_1);
    packImage2 = itemView.findViewById(R.id.pack_img_2);
    packImage3 = itemView.findViewById(R.id.pack_img_3);
    packImage4 = itemView.findViewById(R.id.pack_img_4);
  }
}
