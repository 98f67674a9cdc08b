/*
 * An adapter for a RecyclerView of sticker packs, kept in the list held in packs.
 * onCreateViewHolder inflates a row. onBindViewHolder then fills that row from the pack at its
 * position: it loads the first four stickers with Glide, hides the previews that do not fit, sets
 * up the add button and makes a click on the row open SPDetailsActivity. Binding reads the preview
 * count and gap stored by setImageRowSpec, so those take effect only when rows are rebound.
 */
package com.renrevan.love.activities.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.activities.SPDetailsActivity;
import com.renrevan.love.sticker.StickerShare;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Lists sticker packs. Each row shows the title, as many of four preview images as fit, an
 * animation indicator and an add button.
 */
public class StickerPackAdapter extends RecyclerView.Adapter<StickerPackViewHolder> {

    /**
     * Indexed by adapter position. It is held by reference, so the list passed in is the one read
     * by binding and by getItemCount.
     */
    private List<StickerPack> packs;
    /**
     * Starts at 0, so every preview is hidden until setImageRowSpec is called with a positive
     * count.
     */
    private int imagesPerRow;
    /**
     * End margin in pixels put after each visible preview except the last visible one.
     */
    private int imageGap;


    public interface StickerPackListener {
    }

    public StickerPackAdapter(@NonNull Context context, @NonNull List<StickerPack> stickerPacks, @NonNull StickerPackListener listener) {

        this.packs = stickerPacks;
    }

    /**
     * A locked pack gets the "added" image and no background. Any other pack gets the "add" image
     * and the theme's selectable background, resolved from the attribute so that the press
     * feedback follows the current theme.
     */
    private void bindAddButton(ImageView addButton, StickerPack stickerPack) {
        if (stickerPack.isLocked()) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added);
            setBackgroundCompat(addButton, null);
        } else {
            addButton.setImageResource(R.drawable.sticker_3rdparty_add);

            TypedValue typedValue = new TypedValue();
            Context context = addButton.getContext();
            // Passing true resolves references, so resourceId holds the drawable to use as the
            // background and not just the attribute.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            addButton.setBackgroundResource(typedValue.resourceId);
        }

        // Pass the clicks to the parent layout
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((View) v.getParent()).performClick();
            }
        });
    }

    /**
     * View.setBackground exists only from API 16. Older versions go through setBackgroundDrawable.
     * A null drawable removes the background.
     */
    private void setBackgroundCompat(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackViewHolder holder, int position) {
        StickerPack stickerPack = packs.get(position);
        Context context = holder.addButton.getContext();


        // The listener captures position and stickerPack as they are at bind time. It passes both
        // to SPDetailsActivity as extras, then logs the click with the pack name.
        holder.rootView.setOnClickListener(v -> {

            Intent intent = new Intent(v.getContext(), SPDetailsActivity.class);
            intent.putExtra("select_pack_index", position);
            intent.putExtra("info_pack", stickerPack);
            v.getContext().startActivity(intent);
            StickerShare.logEvent(context, "btn", "goWaDetail", stickerPack.name);
        });

        holder.titleView.setText(stickerPack.name);

        holder.animationIndicator.setVisibility(stickerPack.animated ? View.VISIBLE : View.GONE);
        if (stickerPack.animated) {
            // Indices 0 to 3 are read on every bind, so each pack needs at least four stickers or
            // get throws IndexOutOfBoundsException. asGif makes Glide decode the resource as an
            // animation.
            Glide.with(context).asGif().load(stickerPack.getStickers().get(0).resId).into(holder.packImage1);
            Glide.with(context).asGif().load(stickerPack.getStickers().get(1).resId).into(holder.packImage2);
            Glide.with(context).asGif().load(stickerPack.getStickers().get(2).resId).into(holder.packImage3);
            Glide.with(context).asGif().load(stickerPack.getStickers().get(3).resId).into(holder.packImage4);

        } else {
            Glide.with(context).load(stickerPack.getStickers().get(0).resId).into(holder.packImage1);
            Glide.with(context).load(stickerPack.getStickers().get(1).resId).into(holder.packImage2);
            Glide.with(context).load(stickerPack.getStickers().get(2).resId).into(holder.packImage3);
            Glide.with(context).load(stickerPack.getStickers().get(3).resId).into(holder.packImage4);

        }

        // Only as many previews as fit the row are shown, with the gap set by setImageRowSpec.
        ImageView[] previews = {holder.packImage1, holder.packImage2, holder.packImage3, holder.packImage4};
        // Example with imagesPerRow 3 and imageGap 8: previews 0 and 1 are visible with a margin
        // of 8, preview 2 is visible with margin 0, and preview 3 is GONE with margin 0.
        for (int i = 0; i < previews.length; i++) {
            previews[i].setVisibility(i < imagesPerRow ? View.VISIBLE : View.GONE);
            ((ViewGroup.MarginLayoutParams) previews[i].getLayoutParams()).setMarginEnd(i < imagesPerRow - 1 ? imageGap : 0);
        }

        bindAddButton(holder.addButton, stickerPack);

    }

    @NonNull
    @Override
    public StickerPackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself. The parent is
        // still passed so the layout params come from it.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.fb_sticker_packs_list_item, parent, false);
        return new StickerPackViewHolder(itemView);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setImageRowSpec(int imagesPerRow, int imageGap) {
        // imagesPerRow is the number of previews that fit a row, imageGap the gap between them in
        // pixels. Every row is rebound only when either changes.
        if (this.imagesPerRow != imagesPerRow || this.imageGap != imageGap) {
            this.imagesPerRow = imagesPerRow;
            this.imageGap = imageGap;
            notifyDataSetChanged();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updatePacks(List<StickerPack> stickerPacks) {
        // The new list replaces the one held, and all rows are rebound against it unless it is
        // null.
        packs = stickerPacks;
        if (packs != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }
}
