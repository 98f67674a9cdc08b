/*
 * Bottom sheet that lets the user pick an existing sticker pack, or a new one, for a set of
 * sticker URIs. The URIs travel in the arguments; onActivityCreated adds the footer and starts
 * LoadPacksTask, which checks in the background that all URIs agree on being animated and loads
 * matching internal packs. The result either fills the list through PackAdapter or closes the
 * sheet; each choice goes to the host's PackSelectListener, with a null directory for a new pack.
 */
package com.renrevan.lovestickerswautils.weiget;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.lovestickerswautils.StickerConverter;
import com.renrevan.lovestickerswautils.StickerPack;
import com.renrevan.lovestickerswautils.StickerPackLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Preconditions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerPackSelectSheet extends BottomSheetDialogFragment {

    /**
     * Held so onDismiss can cancel a load still running when the sheet closes.
     */
    private LoadPacksTask loadTask;

    /**
     * Stores the URIs under sticker_uris, the key read back by addStickerToPack and
     * onActivityCreated.
     */
    public static StickerPackSelectSheet newInstance(ArrayList<Uri> uris) {
        StickerPackSelectSheet fragment = new StickerPackSelectSheet();
        Bundle args = new Bundle();
        args.putParcelableArrayList("sticker_uris", uris);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_pack_select, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the layout manager and dividers are set here; the adapter is attached in
        // onPostExecute once packs are loaded.
        RecyclerView recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), layoutManager.getOrientation()));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (loadTask != null) {
            // Once cancelled, the AsyncTask skips onPostExecute, so a closed sheet is not touched
            // by late results.
            loadTask.cancel(true);
        }
    }

    /**
     * One list row showing a pack's name, sticker count and up to six preview icons.
     */
    private class PackViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView infoView;
        final LinearLayout iconsLayout;

        PackViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.fragment_sticker_pack_select_item, parent, false));

            titleView = itemView.findViewById(R.id.title);
            infoView = itemView.findViewById(R.id.info);
            iconsLayout = itemView.findViewById(R.id.icons);

            // Six image views are made once per holder and reused by bind, which caps the previews
            // at six stickers.
            for (int i = 0; i < 6; i++) {
                ImageView imageView = new ImageView(iconsLayout.getContext());
                int size = imageView.getResources().getDimensionPixelSize(R.dimen.sticker_item_in_pack_list_small);
                int padding = imageView.getResources().getDimensionPixelSize(R.dimen.sticker_item_padding_in_pack_list);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconsLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
            }
        }

        public void addStickerToPack(StickerPack pack, View view) {
            PackSelectListener listener = getPackListener();
            // checkNotNull throws if the arguments hold no list under sticker_uris.
            ArrayList<Uri> stickerUris = requireArguments().getParcelableArrayList("sticker_uris");
            Preconditions.checkNotNull(stickerUris);
            listener.onPackSelected(pack.directory, stickerUris);
            // The sheet closes right after reporting, and onDismiss then cancels any running load.
            StickerPackSelectSheet.this.dismiss();
        }

        void bind(StickerPack pack) {
            titleView.setText(pack.getName(requireContext()));
            infoView.setText(infoView.getResources().getQuantityString(R.plurals.stickers_count, pack.getStickerCount(), pack.getStickerCount()));
            for (int i = 0; i < iconsLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) iconsLayout.getChildAt(i);
                // Views past the pack's sticker count are hidden, so a reused holder shows no
                // icons left from an earlier pack; a pack of 2 shows icons 0 and 1 and hides 2 to
                // 5.
                if (i < pack.getStickerCount()) {
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(imageView.getContext()).load(Uri.fromFile(new File(pack.getFilePath(i)))).into(imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pack holds at most 30 stickers
                    if (pack.getFileCount() >= 30) {
                        // At 30 files or more a message dialog opens instead and the sheet stays
                        // open, so another pack can be picked.
                        MessageDialog.newInstance(R.string.sticker_pack_limit)
                                .show(getParentFragmentManager(), "dialog");
                    } else {
                        addStickerToPack(pack, v);
                    }
                }
            });
        }
    }

    private class PackAdapter extends RecyclerView.Adapter<PackViewHolder> {
        private final List<StickerPack> packs;

        PackAdapter(List<StickerPack> packs) {
            this.packs = packs;
        }

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new PackViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(PackViewHolder holder, int position) {
            holder.bind(packs.get(position));
        }

        @Override
        public int getItemCount() {
            return packs == null ? 0 : packs.size();
        }
    }

    /**
     * The cast throws ClassCastException if the host activity does not implement
     * PackSelectListener, and requireActivity throws when detached.
     */
    public PackSelectListener getPackListener() {
        PackSelectListener activity = (PackSelectListener) requireActivity();
        Preconditions.checkNotNull(activity);
        return activity;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The footer is added to the dialog's container and pinned to the bottom, apart from the
        // scrolling list.
        ViewGroup container = requireDialog().findViewById(R.id.container);
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.fragment_sticker_pack_select_footer, container, false);
        container.addView(footer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        final ArrayList<Uri> stickerUris = requireArguments().getParcelableArrayList("sticker_uris");

        // Loading starts only once the dialog exists, and the task is kept in loadTask so
        // dismissing can cancel it.
        loadTask = new LoadPacksTask(stickerUris);
        loadTask.execute();

        footer.findViewById(R.id.add_to_new_sticker_pack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null directory is what this sheet passes when the user picks a new pack
                // instead of an existing one.
                getPackListener().onPackSelected(null, stickerUris);
                StickerPackSelectSheet.this.dismiss();
            }
        });

    }

    public interface PackSelectListener {
        void onPackSelected(File pack, ArrayList<Uri> uris);
    }

    /**
     * Background load that returns the packs able to take the incoming stickers.
     */
    class LoadPacksTask extends AsyncTask<Void, Void, List<StickerPack>> {
        final ArrayList<Uri> uris;

        LoadPacksTask(ArrayList<Uri> uris) {
            this.uris = uris;
        }

        // Returns null when the URIs mix animated and non-animated stickers
        @Override
        public List<StickerPack> doInBackground(Void... voids) {
            // The list must hold at least one URI, since the first one sets the animated flag that
            // all others must match.
            boolean animated = StickerConverter.isAnimatedUri(getContext(), uris.get(0));
            for (Uri uri : uris) {
                // One mismatch ends the scan with null; two animated stickers and one still
                // sticker yield null.
                if (animated != StickerConverter.isAnimatedUri(getContext(), uri)) {
                    return null;
                }
            }
            List<StickerPack> packs = StickerPackLoader.loadInternal(getContext());
            List<StickerPack> animatedPacks = new ArrayList<>();
            for (StickerPack pack : packs) {
                // Keeps the packs whose isAllAnimated result equals the animated flag of the
                // incoming stickers.
                if (animated == pack.isAllAnimated(getContext())) {
                    animatedPacks.add(pack);
                }
            }
            return animatedPacks;
        }

        @Override
        public void onPostExecute(List<StickerPack> packs) {
            // Three outcomes: null shows the mixing toast and closes; a non-empty list fills the
            // list and keeps the sheet open; an empty list reports a new pack and closes.
            if (packs == null) {
                ToastUtils.showToast(getContext(), R.string.cannot_combine_animated_and_non_animated, Toast.LENGTH_LONG);
            } else if (!packs.isEmpty()) {
                // The view may already be gone if the sheet was torn down, in which case the
                // results are dropped.
                if (getView() != null) {
                    RecyclerView recyclerView = getView().findViewById(R.id.list);
                    recyclerView.setAdapter(new PackAdapter(packs));
                    getView().findViewById(R.id.progress).setVisibility(View.GONE);
                }
                return;
            } else {
                getPackListener().onPackSelected(null, uris);
            }

            dismiss();
        }
    }
}
