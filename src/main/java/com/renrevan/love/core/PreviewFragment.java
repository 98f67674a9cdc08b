/*
 * Shows one PreviewItem full size in a dialog with no title, with a favorite icon button and an
 * add button whose clicks are passed to an optional Listener. newInstance packs the item, both
 * favorite flags and an optional Uri into the arguments. onViewCreated reads them back to choose
 * the image source and to set the icon and whether it is visible. A locked item that has a Uri
 * shows the Uri's image, and every other item shows its resource id. The add button notifies the
 * listener and then closes the dialog.
 */
package com.renrevan.love.core;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.PreviewItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class PreviewFragment extends DialogFragment {

    /**
     * These keys are shared by newInstance and onViewCreated. A key changed in only one of them
     * makes its value read back as null or false.
     */
    private static String KEY_ITEM = "fileinfo";
    private static String KEY_FAVORITE = "isfav";
    private static String KEY_HIDE_FAVORITE = "goneFav";

    private static String KEY_URI = "greeturi";
    private ImageView shareImage;
    private Listener listener;

    public static PreviewFragment newInstance(PreviewItem item, Uri selectedUri, boolean isFavorite, boolean hideFavorite) {
        PreviewFragment fragment = new PreviewFragment();

        Bundle arguments = new Bundle();

        arguments.putParcelable(KEY_ITEM, item);
        arguments.putBoolean(KEY_HIDE_FAVORITE, hideFavorite);
        arguments.putBoolean(KEY_FAVORITE, isFavorite);
        // With no Uri the key is left out, so getParcelable later returns null and the resource
        // image is used.
        if (selectedUri != null) {
            arguments.putParcelable(KEY_URI, selectedUri);
        }

        fragment.setArguments(arguments);

        // Theme 0 lets DialogFragment pick its default theme for the no-title style.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_preview, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();

        // Without arguments there is nothing to show, so the dialog closes at once.
        if (bundle == null) {
            dismiss();
            return;
        }

        final PreviewItem item = bundle.getParcelable(KEY_ITEM);
        boolean isFavorite = bundle.getBoolean(KEY_FAVORITE);

        Uri selectedUri = bundle.getParcelable(KEY_URI);

        boolean hideFavorite = bundle.getBoolean(KEY_HIDE_FAVORITE, false);

        RequestBuilder<?> requestBuilder;

        // A locked item without a Uri falls back to its resource id, the same as an unlocked one.
        if (item.isLocked() && selectedUri != null) {
            requestBuilder = Glide.with(this.getContext()).load(selectedUri);

        } else {
            requestBuilder = Glide.with(this.getContext()).load(Integer.valueOf(item.resId));
        }

        // DiskCacheStrategy.NONE stops Glide from writing this preview to its disk cache.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).into(((ImageView) view.findViewById(R.id.image)));

        // Despite its name, this view shows the favorite icon, and its clicks reach the listener
        // as onShareClicked.
        shareImage = view.findViewById(R.id.shareImage);

        view.findViewById(R.id.shareImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyShare(PreviewFragment.this, item, v);
            }
        });


        updateFavoriteIcon(isFavorite);

        // The button is hidden for locked items. hideFavorite hides it in every case, overriding this
        // choice.
        if (item.isLocked()) {
            shareImage.setVisibility(View.GONE);
        } else {
            shareImage.setVisibility(View.VISIBLE);
        }

        if (hideFavorite) {
            shareImage.setVisibility(View.GONE);
        }

        view.findViewById(R.id.addToWaBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddToWhatsApp(item, v);
            }
        });
    }

    /**
     * The listener is notified before dismissAllowingStateLoss() is called.
     */
    public void onAddToWhatsApp(PreviewItem item, View view) {
        // With no listener set, the tap only closes the dialog.
        if (listener != null) {
            listener.onAddClicked(item);
        }

        dismissAllowingStateLoss();
    }

    /**
     * This must run after onViewCreated has assigned shareImage. isFavorite picks the _y drawable
     * when true and the _n drawable when false.
     */
    public void updateFavoriteIcon(boolean isFavorite) {
        if (isFavorite) {
            shareImage.setImageResource(R.drawable.btn_favorite_y);

        } else {
            shareImage.setImageResource(R.drawable.btn_favorite_n);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The fragment itself is passed so the listener can act on the dialog. Nothing happens when no
     * listener is set.
     */
    public void notifyShare(DialogFragment fragment, PreviewItem item, View v) {
        if (listener != null) {
            listener.onShareClicked(fragment, item, v);
        }
    }

    /**
     * The listener is held only in a field set by setListener and is not stored in the arguments,
     * so a recreated fragment has none until setListener is called again.
     */
    public interface Listener {
        void onAddClicked(PreviewItem item);
        void onShareClicked(DialogFragment fragment, PreviewItem item, View v);
    }
}
