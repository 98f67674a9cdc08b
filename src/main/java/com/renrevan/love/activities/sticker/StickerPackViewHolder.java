/*
 * A row holder that looks up each child view of a sticker pack row once, by id, when the row is
 * inflated. Binding code then reaches those views through the public fields without searching the
 * view tree again. Any id that the inflated layout lacks leaves its field null.
 */
package com.renrevan.love.activities.sticker;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;

import pl.droidsonroids.gif.GifImageView;

public class StickerPackViewHolder extends RecyclerView.ViewHolder {

    public ImageView animationIndicator;
    public View rootView;
    public LinearLayout imageListLayout;
    public TextView titleView;
    public TextView publisherView;
    public TextView fileSizeView;
    public ImageView addButton;
    public LinearLayout infoLayout;
    public GifImageView packImage1;
    public GifImageView packImage2;
    public GifImageView packImage3;
    public GifImageView packImage4;

    public StickerPackViewHolder(View itemView) {
        super(itemView);
        // The whole row view. StickerPackAdapter puts the row's click listener on it.
        rootView = itemView;
        infoLayout = itemView.findViewById(R.id.sticker_pack_info);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        publisherView = itemView.findViewById(R.id.sticker_pack_publisher);
        fileSizeView = itemView.findViewById(R.id.sticker_pack_filesize);
        addButton = itemView.findViewById(R.id.add_button_on_list);
        imageListLayout = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
        // The four preview slots, in order. StickerPackAdapter loads stickers 0 to 3 into them and
        // shows only as many as fit.
        packImage1 = itemView.findViewById(R.id.pack_img_1);
        packImage2 = itemView.findViewById(R.id.pack_img_2);
        packImage3 = itemView.findViewById(R.id.pack_img_3);
        packImage4 = itemView.findViewById(R.id.pack_img_4);
        animationIndicator = itemView.findViewById(R.id.sticker_pack_animation_indicator);
    }
}
