/*
 * Shows one sticker pack folder as a grid. From it the user can preview, share or delete single
 * stickers, edit or delete the whole pack, import stickers into a pack, and ask WhatsApp to enable
 * the pack. packFolder is read from the "folder" extra in onCreate and is used by every task and
 * by the editor launch. onStart runs LoadStickersTask on a thread pool; its onPostExecute hands
 * the pack to StickerAdapter and updates the add button, the info banners and the action bar.
 * Deleting a sticker or returning from the editor cancels any running load and starts a new one,
 * so the grid follows the folder on disk.
 */
package com.renrevan.lovestickerswautils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.love.stickers.StickerWhitelist;
import com.renrevan.lovestickerswautils.model.LogUtils;
import com.renrevan.lovestickerswautils.weiget.CSImageView;
import com.renrevan.lovestickerswautils.weiget.ConfirmDialogFragment;
import com.renrevan.lovestickerswautils.weiget.StickerPackSelectSheet;
import com.renrevan.lovestickerswautils.weiget.StickerPreviewFragment;
import com.renrevan.lovestickerswautils.weiget.TellFriendSheet;
import com.renrevan.lovestickerswautils.weiget.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

public class PackActivity extends AppCompatActivity implements ConfirmDialogFragment.ConfirmListener, StickerPreviewFragment.StickerActionListener, StickerPackSelectSheet.PackSelectListener {
    public StickerAdapter stickerAdapter;
    private LoadStickersTask loadTask;
    private View whatsAppButton;
    private View alreadyAddedText;
    public View limitInfo;
    public View animatedInfo;
    public View progressView;
    private String packFolder;
    /**
     * True when packFolder lies under the app's files directory; only such packs get the edit and
     * delete menu items and the trailing add cell in the grid.
     */
    public boolean internalPack;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Sends the pack identifier, the content provider authority and the pack name through a
     * chooser under request code 1. onActivityResult closes the screen when that request returns
     * RESULT_OK. With no pack loaded yet, nothing is sent.
     */
    private void addToWhatsApp() {
        if (stickerAdapter.stickerPack == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", stickerAdapter.stickerPack.getIdentifier(this));
        intent.putExtra("sticker_pack_authority", "com.renrevan.lovestickerswautilshappylove.provider");
        intent.putExtra("sticker_pack_name", stickerAdapter.stickerPack.getName(this));
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), 1);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(this, R.string.need_install_whatsapp, Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The grid shows at least three sticker cells, so a pack with fewer stickers is padded with a
     * placeholder image. An internal pack with fewer than 30 stickers also gets one trailing add
     * cell (view type 1).
     */
    public class StickerAdapter extends RecyclerView.Adapter<StickerViewHolder> {
        StickerPack stickerPack;

        @NonNull
        @Override
        public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 0 is a plain sticker image; every other type inflates the add cell, whose
            // click opens the editor.
            if (viewType == 0) {
                return new StickerViewHolder(new CSImageView(parent.getContext()));
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_sticker_item, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClick(v);
                }
            });
            return new StickerViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if (stickerPack == null) {
                return 0;
            }
            // Example: an internal pack with 1 sticker gives max(1, 3) + 1 = 4 items: position 0
            // is the sticker, positions 1 and 2 are placeholders, and position 3 is the add cell.
            return getStickerCount() + ((internalPack && stickerPack.getStickerCount() < 30) ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the position after the padded sticker cells becomes the add cell, and only
            // under the same condition that getItemCount used to reserve it.
            return (internalPack && position >= getStickerCount() && stickerPack.getStickerCount() < 30) ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(@NonNull StickerViewHolder holder, final int position) {
            // The add cell needs no binding; its click listener was set when its view was created.
            if (position >= getStickerCount()) {
                return;
            }
            Uri uri;
            // Positions past the real sticker count are padding cells and load the bundled
            // static.webp asset.
            if (position < stickerPack.getStickerCount()) {
                uri = Uri.fromFile(new File(stickerPack.getFilePath(position)));
            } else {
                uri = Uri.parse("file:///android_asset/static.webp");
            }
            Glide.with(getBaseContext()).load(uri).into((ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStickerClick(position, v);
                }
            });
        }

        private int getStickerCount() {
            if (stickerPack == null) {
                return 0;
            }
            // Pads the visible sticker cells up to a minimum of three.
            return Math.max(stickerPack.getStickerCount(), 3);
        }

        public void onStickerClick(int position, View view) {
            // Clicks on padding cells are ignored, because only real positions have a file to
            // preview.
            if (position < stickerPack.getStickerCount()) {
                showPreview(stickerPack.files[position].getAbsolutePath());
            }
        }

        public void onAddClick(View view) {
            openEditor();
        }

        /**
         * Replaces the whole data set, so every cell is rebound with the new pack.
         */
        public void setStickerPack(StickerPack pack) {
            stickerPack = pack;
            notifyDataSetChanged();
        }
    }

    /**
     * Request code 2; when the editor returns, onActivityResult reloads the folder whatever the
     * result code is.
     */
    public void openEditor() {
        Intent intent = new Intent(this, PackEditActivity.class);
        intent.putExtra("folder", packFolder);
        startActivityForResult(intent, 2);
    }

    public void onAddToWhatsAppClicked(View view) {
        addToWhatsApp();
    }

    public void showPreview(String path) {
        StickerPreviewFragment.newInstance(path).show(getSupportFragmentManager(), "sticker_preview");
    }

    @Override
    public void onDelete(String path) {
        if (stickerAdapter.stickerPack == null) {
            return;
        }
        // If the file cannot be deleted, the method stops after the error toast, so the pack and
        // grid are left untouched.
        File toDel = new File(path);
        if (toDel.delete()) {
            ToastUtils.showToast(this, R.string.sticker_deleted, Toast.LENGTH_SHORT);
        } else {
            LogUtils.logInfo("cannot delete " + toDel);
            ToastUtils.showToast(this, R.string.error_deleting_stickers, Toast.LENGTH_LONG);
            return;
        }
        // A count of 1 is taken to mean the deleted file was the last sticker, so the now empty
        // folder is removed and the screen closes.
        if (stickerAdapter.stickerPack.getStickerCount() == 1) {
            File folder = new File(packFolder);
            if (!folder.delete()) {
                LogUtils.logInfo("cannot delete " + packFolder);
            }
            finish();
        } else {
            stickerAdapter.notifyDataSetChanged();
            ActionBar actionBar = getSupportActionBar();
            // The subtitle uses the pack's current count until the new load task replaces it in
            // onPostExecute.
            actionBar.setSubtitle(getResources().getQuantityString(R.plurals.stickers_count, stickerAdapter.stickerPack.getStickerCount(), stickerAdapter.stickerPack.getStickerCount()));
            // Any load still running is cancelled before a fresh one reads the folder again, so a
            // stale result does not reach the adapter.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new LoadStickersTask(new File(packFolder));
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onPackSelected(File folder, ArrayList<Uri> uris) {
        // A null folder means no existing pack was chosen; the URIs go to the editor to build a
        // new pack. Otherwise they are copied into the chosen folder in the background.
        if (folder == null) {
            Intent intent = new Intent(this, PackEditActivity.class);
            intent.putExtra("add_uris", uris);
            startActivity(intent);
            StickerShare.logEvent(this, "btn", "wa2", "EdAc");
        } else {
            new ImportStickersTask(folder, uris).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            } else {
                // A cancelled result may carry a "validation_error" extra, which is only logged.
                if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        LogUtils.logInfo("Validation failed:" + validationError);
                    }
                }
            }
        } else if (requestCode == 2) {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new LoadStickersTask(new File(packFolder));
            loadTask.execute();
        } else if (requestCode == 3) {
            TellFriendSheet.newInstance().show(getSupportFragmentManager(), "tell_friend");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack);

        RecyclerView stickerList = findViewById(R.id.list);
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        stickerList.setLayoutManager(manager);
        // The span count is recomputed on every global layout, as the list's inner width divided
        // by the sticker cell size.
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int width = stickerList.getWidth() - stickerList.getPaddingLeft() - stickerList.getPaddingRight();
            int dimension = stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_item_grid_size);
            manager.setSpanCount(width / dimension);
        });
        stickerList.setAdapter(stickerAdapter = new StickerAdapter());
        limitInfo = findViewById(R.id.limit_info);
        animatedInfo = findViewById(R.id.animated_info);
        whatsAppButton = findViewById(R.id.edit_detail_add_to_whatsapp_button);

        whatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddToWhatsAppClicked(v);
            }
        });
        alreadyAddedText = findViewById(R.id.edit_detail_already_added_text);
        whatsAppButton.setVisibility(View.VISIBLE);
        alreadyAddedText.setVisibility(View.GONE);
        progressView = findViewById(R.id.progress);

        Intent intent = getIntent();
        packFolder = intent.getStringExtra("folder");
        // A pack counts as internal only when its path starts with the app-private files
        // directory.
        internalPack = packFolder.startsWith(getFilesDir().getAbsolutePath());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Ad loading is posted to the container so that it runs after onCreate has returned.
        setupAdContainer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_pack, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The banner exists only once the posted loadAd has run, so it may still be null here.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.delete) {
            // The dialog answers through onConfirm, which matches this string resource id before
            // deleting the pack.
            ConfirmDialogFragment.newInstance(R.string.delete_sticker_pack_confirmation, "").show(getSupportFragmentManager(), "confirmation_dialog");
            return true;
        } else if (itemId == R.id.edit) {
            openEditor();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class DeletePackTask extends AsyncTask<Void, Void, Boolean> {
        final File folder;

        DeletePackTask(File folder) {
            this.folder = folder;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // Runs off the main thread. On success onPostExecute closes the screen; on failure it
            // shows an error toast and the screen stays open.
            return MediaFileUtils.deleteRecursively(folder);
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                finish();
            } else {
                ToastUtils.showToastText(PackActivity.this, getString(R.string.error_deleting_stickers), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Editing and deleting are offered only for packs stored under the app's own files
        // directory.
        menu.findItem(R.id.edit).setVisible(internalPack);
        menu.findItem(R.id.delete).setVisible(internalPack);
        return true;
    }

    static class StickerViewHolder extends RecyclerView.ViewHolder {
        StickerViewHolder(View v) {
            super(v);
            // Sticker cells and the add cell all get the same padding from the
            // sticker_item_padding dimension.
            int padding = v.getResources().getDimensionPixelSize(R.dimen.sticker_item_padding);
            v.setPadding(padding, padding, padding, padding);
        }
    }

    class LoadStickersTask extends AsyncTask<Void, Void, StickerPack> {
        final File folder;
        boolean mixed;

        LoadStickersTask(File folder) {
            this.folder = folder;
        }

        @Override
        public StickerPack doInBackground(Void... params) {
            PackActivity activity = PackActivity.this;
            // Builds the pack from the folder off the main thread. It also records whether the
            // pack mixes animated and static stickers, and whether the pack's identifier is
            // already whitelisted for this provider authority.
            StickerPack pack = new StickerPack(folder);
            mixed = pack.hasMixedAnimation(activity);
            pack.valid = StickerWhitelist.isWhitelisted(activity, pack.getIdentifier(activity), "com.renrevan.lovestickerswautilshappylove.provider");
            return pack;
        }

        @Override
        public void onPostExecute(StickerPack pack) {
            stickerAdapter.setStickerPack(pack);
            progressView.setVisibility(View.GONE);
            // A whitelisted pack is treated as already added, so the add button is swapped for the
            // "already added" text.
            if (pack.valid) {
                whatsAppButton.setVisibility(View.GONE);
                alreadyAddedText.setVisibility(View.VISIBLE);
            } else {
                whatsAppButton.setVisibility(View.VISIBLE);
                alreadyAddedText.setVisibility(View.GONE);
            }
            // getItemCount exceeds 30 only when the pack itself holds more than 30 stickers, since
            // the add cell appears only below 30. For example, 31 stickers shows the banner and 30
            // does not.
            limitInfo.setVisibility(stickerAdapter.getItemCount() > 30 ? View.VISIBLE : View.GONE);
            animatedInfo.setVisibility(mixed ? View.VISIBLE : View.GONE);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(pack.getName(getBaseContext()));
                actionBar.setSubtitle(getResources().getQuantityString(R.plurals.stickers_count, pack.getStickerCount(), pack.getStickerCount()));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the folder, so files changed while the screen was stopped are picked
        // up.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadStickersTask(new File(packFolder));
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling in onStop keeps a finished load from touching views after the screen is
        // stopped, because a cancelled task skips onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onConfirm(int id, String tag) {
        if (id == R.string.delete_sticker_pack_confirmation) {
            new DeletePackTask(new File(packFolder)).execute();
        }
    }

    @Override
    public void onCopy(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // The file is shared through the FileProvider authority with a temporary read grant, so
        // the receiving app can open a private path.
        Uri uri = FileProvider.getUriForFile(this, "com.renrevan.happylove.fileprovider", new File(path));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.send_dialog_title)));
    }

    class ImportStickersTask extends AsyncTask<Void, Void, Boolean> {
        File targetFolder;
        ArrayList<Uri> uris;

        ImportStickersTask(File targetFolder, ArrayList<Uri> uris) {
            this.targetFolder = targetFolder;
            this.uris = uris;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Each URI is copied to a new file with a random UUID name and a .png extension, so
            // repeated imports never overwrite each other. Files copied before an I/O failure stay
            // in the folder; the one being copied is deleted.
            for (Uri uri : uris) {
                FileOutputStream outputStream = null;
                InputStream inputStream = null;
                File file = null;
                try {
                    inputStream = getContentResolver().openInputStream(uri);
                    String fileName = UUID.randomUUID() + ".png";
                    file = new File(targetFolder, fileName);
                    outputStream = new FileOutputStream(file);
                    MediaFileUtils.copyStream(inputStream, outputStream);
                } catch (FileNotFoundException e) {
                    // A missing file only skips this sticker; other I/O errors abort the import.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (file != null) {
                        file.delete();
                    }
                    return false;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A success gives a short "updated" toast; any failure gives a long "failed" toast.
            ToastUtils.showToast(PackActivity.this, Boolean.TRUE.equals(success) ? R.string.sticker_pack_updated : R.string.failed_update_sticker_pack, Boolean.TRUE.equals(success) ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
        }
    }

    protected AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // The banner width is taken in dp, as pixels divided by density; for example, 1080 px at
        // density 2.75 gives 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    protected void setupAdContainer() {
        adContainer = findViewById(R.id.ad_view_container);
        // Deferring to the container's queue lets the activity finish creating its views before
        // the banner is built.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    protected void loadAd() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Any earlier banner is removed, so the container holds only the new AdView.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Set an AdListener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

}
