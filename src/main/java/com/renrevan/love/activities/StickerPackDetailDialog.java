/*
 * Bottom sheet that pages through a pack's stickers one at a time and shares the current one.
 * newInstance puts the pack and a start index into the arguments. onActivityCreated reads them,
 * builds the adapter, scrolls to the start and attaches a PagerSnapHelper, so each swipe settles
 * on one sticker. When scrolling stops, selectedIndex and the "n/total" counter follow the first
 * visible item, and the three share buttons act on the sticker at selectedIndex before dismissing.
 * A banner sized to the container's width loads once the container has been laid out.
 */
package com.renrevan.love.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.renrevan.happylove.R;
import com.renrevan.love.activities.sticker.StickerPack;
import com.renrevan.love.sticker.PreviewItem;
import com.renrevan.love.sticker.StickerShare;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.List;

public class StickerPackDetailDialog extends BottomSheetDialogFragment {
    RecyclerView itemRecycler;
    TextView pageNumView;
    /**
     * Null until onActivityCreated reads it from the arguments; the adapter and the share buttons
     * read it after that.
     */
    public StickerPack stickerPack;
    private FrameLayout adContainer;
    AdView adView;
    /**
     * Position of the sticker the share buttons act on. It starts at the argument value and
     * follows the scroll.
     */
    private int selectedIndex = 0;
    LinearLayout whatsappButton;
    LinearLayout facebookButton;
    LinearLayout moreButton;

    /**
     * Earlier views in the container are removed first, so it holds only this banner. The size has
     * to be set before loadAd is called.
     */
    private void loadAd() {
        adView = new AdView(getContext());
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    /**
     * These argument keys must match the ones onActivityCreated reads.
     */
    public static StickerPackDetailDialog newInstance(StickerPack pack, int select) {
        StickerPackDetailDialog dialog = new StickerPackDetailDialog();

        Bundle args = new Bundle();
        args.putParcelable("infopack_detail", pack);
        args.putInt("infopack_detail_default_select", select);
        dialog.setArguments(args);
        return dialog;
    }


    /**
     * The ad width in dp is the container width in pixels over the display's
     * density here. For example, 1080 px at density 2.75 gives 392 dp. A container not yet laid
     * out (width 0) falls back to the screen width.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();

        if (adWidthPixels == 0) adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);

        // Get the ad size for that width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.as, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        itemRecycler = view.findViewById(R.id.item_view_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemRecycler.setLayoutManager(llm);

        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());

        pageNumView = view.findViewById(R.id.page_num);

        adContainer = view.findViewById(R.id.ad_view_container);
        // Posting delays the load until after the container's layout pass, so getAdSize can
        // usually read a real width instead of falling back to the screen width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });


        whatsappButton = view.findViewById(R.id.wa);
        facebookButton = view.findViewById(R.id.fb);
        moreButton = view.findViewById(R.id.more);

        // Each share button reads selectedIndex at click time, so it shares the sticker the pager
        // last settled on, sends it to the com.whatsapp or com.facebook.katana package or the
        // general share path, and then closes the sheet.
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StickerShare.shareToPackage(getContext(), stickerPack.getStickers().get(selectedIndex).resId, stickerPack.getStickers().get(selectedIndex).name, "com.whatsapp");
                dismiss();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StickerShare.shareToPackage(getContext(), stickerPack.getStickers().get(selectedIndex).resId, stickerPack.getStickers().get(selectedIndex).name, "com.facebook.katana");
                dismiss();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StickerShare.shareSticker(getContext(), stickerPack.getStickers().get(selectedIndex).resId, stickerPack.getStickers().get(selectedIndex).name);
                dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The full-screen flag hides the status bar while the sheet's window is showing.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // The banner made by loadAd is released with the sheet.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets the lock screen turn on while this sheet is visible and the screen is on.
        this.requireDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        stickerPack = this.requireArguments().getParcelable("infopack_detail");
        selectedIndex = requireArguments().getInt("infopack_detail_default_select");
        // The adapter is created only after stickerPack has been read, because its constructor
        // takes the sticker list from it.
        PackItemAdapter adapter = new PackItemAdapter();
        itemRecycler.setAdapter(adapter);
        itemRecycler.scrollToPosition(selectedIndex);

        itemRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The page number is updated only once a scroll comes to rest, when the snap
                // helper has settled on one page; that page is taken as the first visible item.
                // For index 2 in a pack of 10, the counter reads 3/10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager lManager = (LinearLayoutManager) itemRecycler.getLayoutManager();
                    int index = lManager.findFirstVisibleItemPosition();
                    pageNumView.setText(index + 1 + "/" + stickerPack.getStickers().size());
                    selectedIndex = index;
                }
            }
        });

        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(itemRecycler);

        if (stickerPack != null) {
            // Sets the counter before any scroll; for example, start index 0 shows 1/N.
            pageNumView.setText(selectedIndex + 1 + "/" + stickerPack.getStickers().size());
        }
    }

    private class PackItemAdapter extends RecyclerView.Adapter<PackItemViewHolder> {

        /**
         * List returned by stickerPack.getStickers(), read once when the adapter is built.
         */
        private final List<PreviewItem> stickers;

        PackItemAdapter() {
            this.stickers = stickerPack.getStickers();
        }


        @Override
        public void onBindViewHolder(PackItemViewHolder holder, int position) {
            Glide.with(StickerPackDetailDialog.this.getContext())
                    .load(stickers.get(position).resId).into(holder.imageView);
        }

        @Override
        public PackItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PackItemViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public int getItemCount() {
            // A null list shows no pages.
            if (stickers == null)
                return 0;
            return stickers.size();
        }
    }

    private class PackItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        PackItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.as_item, parent, false));
            imageView = this.itemView.findViewById(R.id.imgView);
        }
    }
}
