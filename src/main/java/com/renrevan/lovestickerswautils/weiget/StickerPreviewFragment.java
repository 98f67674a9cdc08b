/*
 * Dialog that previews one sticker file and offers delete and copy actions on it. The file path
 * travels in the arguments; onViewCreated loads the image, shows the delete button only for paths
 * under the app's files directory, and wires both buttons to handlers that report the path to the
 * host activity's StickerActionListener and then close the dialog.
 */
package com.renrevan.lovestickerswautils.weiget;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.renrevan.happylove.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

public class StickerPreviewFragment extends DialogFragment {

    public static StickerPreviewFragment newInstance(String filePath) {
        StickerPreviewFragment fragment = new StickerPreviewFragment();
        Bundle args = new Bundle();
        args.putString("sticker_file", filePath);
        fragment.setArguments(args);
        // STYLE_NO_TITLE with theme 0 keeps the default dialog theme but drops the title bar.
        fragment.setStyle(STYLE_NO_TITLE, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_preview, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String filePath = requireArguments().getString("sticker_file");
        // Glide's disk cache is skipped, so the image is decoded from the file itself rather than
        // from a cached copy.
        Glide.with(getContext()).load(Uri.fromFile(new File(filePath)))
                .diskCacheStrategy(DiskCacheStrategy.NONE).into((ImageView) view.findViewById(R.id.image));

        // Only stickers stored in the app's files directory can be deleted
        view.findViewById(R.id.delete).setVisibility(
                filePath.startsWith(getContext().getFilesDir().getAbsolutePath()) ?
                        View.VISIBLE : View.GONE);

        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClick(filePath, v);
            }
        });

        view.findViewById(R.id.copy_to).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCopyClick(filePath, v);
            }
        });
    }

    public void onDeleteClick(String filePath, View v) {
        ((StickerActionListener) requireActivity()).onDelete(filePath);
        dismiss();
    }

    public void onCopyClick(String filePath, View v) {
        ((StickerActionListener) requireActivity()).onCopy(filePath);
        dismiss();
    }

    public interface StickerActionListener {
        void onDelete(String filePath);

        void onCopy(String filePath);
    }
}
