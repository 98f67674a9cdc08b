/*
 * An adapter that shows every sticker of one pack as a grid cell. Each cell first shows the
 * placeholder resource and then loads the sticker resource with Glide. Tapping a cell opens
 * StickerPackDetailDialog for that pack and position through the activity's fragment manager. The
 * count comes from the pack's sticker list, capped by maxCount only when that is positive.
 */
package com.renrevan.love.activities.stickerprovider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.activities.StickerPackDetailDialog;
import com.renrevan.love.activities.sticker.StickerPack;
import com.bumptech.glide.Glide;

public class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPackViewHolder> {

    private final LayoutInflater inflater;
    private final int placeholderResId;
    private final StickerPack stickerPack;
    private Context context;
    private final int maxCount;

    public StickerPreviewAdapter(@NonNull Context context, LayoutInflater inflater,int placeholderResId, int imageSize, int imagePadding, StickerPack stickerPack) {
        this.context = context;
        // 0 means no cap in getItemCount.
        this.maxCount = 0;
        this.inflater = inflater;
        this.placeholderResId = placeholderResId;
        this.stickerPack = stickerPack;

        final int borderWidth = context.getResources().getDimensionPixelSize(R.dimen.padding_6dp);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackViewHolder holder, int position) {
        // The placeholder is set first, so a reused cell does not show its earlier sticker while
        // Glide loads the new one.
        holder.previewImage.setImageResource(placeholderResId);
        Glide.with(context).load(stickerPack.getStickers().get(position).resId).into(holder.previewImage);

        // The context is cast to FragmentActivity, so this adapter must be created with one, or
        // the tap throws ClassCastException.
        holder.previewImage.setOnClickListener(view -> {
            StickerPackDetailDialog.newInstance(stickerPack, position)
                    .show(((FragmentActivity)context).getSupportFragmentManager(), "preview_dialog");
        });

    }

    @NonNull
    @Override
    public StickerPackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerPackViewHolder(inflater.inflate(R.layout.fb_sticker_image_item, parent, false));
    }

    @Override
    public int getItemCount() {
        int count = this.stickerPack.getStickers().size();
        // Example: 12 stickers with maxCount 9 give 9 cells, while maxCount 0 gives all 12.
        return this.maxCount > 0 ? Math.min(count, this.maxCount) : count;
    }
}
