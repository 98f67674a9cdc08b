/*
 * Shows one built-in sticker pack as a three-column grid, chosen by two intent extras. From it the
 * user can copy the whole pack into a new on-disk pack, or add single stickers to a pack of their
 * own. onCreate picks the pack and wires the views. The add button runs CreatePackTask, which
 * copies every sticker resource into a numbered cache folder and hands the result to
 * addStickerPack. Each resume starts CheckPackInstalledTask, and onActivityResult re-checks the
 * pack kept in pendingPack; both end in updateAddButton, which switches between the add button and
 * the already-added text.
 */
package com.renrevan.love.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.MarginItemDecoration;
import com.renrevan.love.core.PreviewFragment;
import com.renrevan.love.stickers.AddStickerPackActivity;
import com.renrevan.love.stickers.StickerWhitelist;
import com.renrevan.love.sticker.AnimalMemesStickerPack;
import com.renrevan.love.sticker.AppetizerStickerPack;
import com.renrevan.love.sticker.BirthdayGifPack;
import com.renrevan.love.sticker.BirthdayStickers;
import com.renrevan.love.sticker.ChristmasStickerPack;
import com.renrevan.love.sticker.EmojiStickerPack;
import com.renrevan.love.sticker.FlowersButterfliesGifPack;
import com.renrevan.love.sticker.HeartGifPack;
import com.renrevan.love.sticker.HotLoveStickerPack;
import com.renrevan.love.sticker.KissStickerPack;
import com.renrevan.love.sticker.KissStickerSet;
import com.renrevan.love.sticker.KissesGifPack;
import com.renrevan.love.sticker.LoveEmojiGifPack;
import com.renrevan.love.sticker.LoveGifPack;
import com.renrevan.love.sticker.MorningStickers;
import com.renrevan.love.sticker.NewYearStickers;
import com.renrevan.love.sticker.PreviewItem;
import com.renrevan.love.sticker.RedRoseGifPack;
import com.renrevan.love.sticker.RoseStickerPack;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.love.sticker.StickerTextPack;
import com.renrevan.love.activities.sticker.StickerPack;
import com.renrevan.love.activities.stickerprovider.StickerPreviewAdapter;
import com.renrevan.love.activities.stickerprovider.StickerPackLoader;
import com.renrevan.lovestickerswautils.MediaFileUtils;
import com.renrevan.lovestickerswautils.PackEditActivity;
import com.renrevan.lovestickerswautils.weiget.StickerPackSelectSheet;
import com.renrevan.lovestickerswautils.weiget.review.RateDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class NewPDetailsActivity extends AddStickerPackActivity implements PreviewFragment.Listener, StickerPackSelectSheet.PackSelectListener {

    public FrameLayout adViewContainer;
    /**
     * Set while a copy is running and cleared at the end of CreatePackTask.onPostExecute; the add
     * button's click listener ignores taps while it is set.
     */
    public NewPDetailsActivity.CreatePackTask createTask;
    /**
     * Started in every onResume and cancelled in onPause; a cancelled AsyncTask calls onCancelled
     * instead of onPostExecute, so the button is not updated from a cancelled check.
     */
    public NewPDetailsActivity.CheckPackInstalledTask checkTask;
    /**
     * Read from the intent extras in onCreate. selectType 0 selects from the GIF packs (indices 0
     * to 6), and any other value selects from the sticker packs (indices 0 to 11).
     */
    public int selectIndex = 0;
    public int selectType = 0;
    private com.google.android.gms.ads.nativead.NativeAd nativeAd;
    /**
     * The pack last written by CreatePackTask into a new folder; onActivityResult uses its id to
     * check again whether it was added.
     */
    private com.renrevan.love.activities.stickerprovider.StickerPack pendingPack;
    /**
     * The built-in pack on show: its name titles the screen and names the copied pack, and its
     * stickers' resource ids are the sources CreatePackTask copies.
     */
    private StickerPack stickerPack;
    private RecyclerView stickerList;
    private GridLayoutManager layoutManager;
    private StickerPreviewAdapter stickerAdapter;
    private View addToWhatsappButton;
    private View alreadyAddedText;

    public static final Uri getResourceUri(Context context, int id) {
        return Uri.parse((new StringBuilder())
                .append(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .append("://")
                .append(context.getResources().getResourcePackageName(id))
                .append('/')
                .append(context.getResources().getResourceTypeName(id))
                .append('/')
                .append(context.getResources().getResourceEntryName(id))
                .toString());
    }

    /**
     * Exactly one of the add button and the already-added text is visible at a time; true shows
     * the text and false shows the button.
     */
    private void updateAddButton(Boolean isWhitelisted) {
        if (isWhitelisted) {
            addToWhatsappButton.setVisibility(View.GONE);
            alreadyAddedText.setVisibility(View.VISIBLE);
        } else {
            addToWhatsappButton.setVisibility(View.VISIBLE);
            alreadyAddedText.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the pack picked in the select sheet together with the URIs to import, and opens
     * PackEditActivity on them. The folder extra is left out when packDir is null, and the URIs go
     * in as add_uris.
     */
    @Override
    public void onPackSelected(File packDir, ArrayList<Uri> importedFiles) {
        Intent intent = new Intent(this, PackEditActivity.class);
        if (packDir != null) {
            intent.putExtra("folder", packDir.getAbsolutePath());
        }
        intent.putExtra("from", "main");
        intent.putExtra("add_uris", importedFiles);
        startActivity(intent);
        StickerShare.logEvent(this, "btn", "SPDetailActivity", "2Edit");
    }

    /**
     * Only request code 200 is handled, and only once pendingPack exists, that is, after
     * CreatePackTask has made a new pack here. The whitelist is read again for that pack's id, and
     * both the stored added flag and the button follow the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-check whether the created pack is now added.
        if (requestCode == 200 && pendingPack != null) {
            boolean added = StickerWhitelist.isWhitelisted(this, pendingPack.getOrCreateId(this), "com.renrevan.happylove.spnewprovider");
            stickerPack.added = added;
            updateAddButton(stickerPack.added);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because window features cannot
        // be requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.init_activity_sticker_details);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        selectIndex = getIntent().getIntExtra("init_select_index", 0);
        selectType = getIntent().getIntExtra("init_select_type", 0);

        // Example: type 1 with index 5 shows RoseStickerPack, while type 0 with index 5 shows
        // FlowersButterfliesGifPack. Case 3 of the second list reads KissStickerSet through
        // getInfo rather than getPack.
        if (selectType == 0) {
            switch (selectIndex) {
                case 0:
                    stickerPack = LoveGifPack.getInstance(this).getPack();
                    break;
                case 1:
                    stickerPack = HeartGifPack.getInstance(this).getPack();
                    break;
                case 2:
                    stickerPack = LoveEmojiGifPack.getInstance(this).getPack();
                    break;
                case 3:
                    stickerPack = RedRoseGifPack.getInstance(this).getPack();
                    break;
                case 4:
                    stickerPack = KissesGifPack.getInstance(this).getPack();
                    break;
                case 5:
                    stickerPack = FlowersButterfliesGifPack.getInstance(this).getPack();
                    break;
                case 6:
                    stickerPack = BirthdayGifPack.getInstance(this).getPack();
                    break;
            }
        } else {
            switch (selectIndex) {
                case 0:
                    stickerPack = MorningStickers.getInstance(this).getPack();
                    break;
                case 1:
                    stickerPack = HotLoveStickerPack.getInstance(this).getPack();
                    break;
                case 2:
                    stickerPack = EmojiStickerPack.getInstance(this).getPack();
                    break;
                case 3:
                    stickerPack = KissStickerSet.getInstance(this).getInfo();
                    break;
                case 4:
                    stickerPack = KissStickerPack.getInstance(this).getPack();
                    break;
                case 5:
                    stickerPack = RoseStickerPack.getInstance(this).getPack();
                    break;
                case 6:
                    stickerPack = BirthdayStickers.getInstance(this).getPack();
                    break;
                case 7:
                    stickerPack = StickerTextPack.getInstance(this).getPack();
                    break;
                case 8:
                    stickerPack = AnimalMemesStickerPack.getInstance(this).getPack();
                    break;
                case 9:
                    stickerPack = ChristmasStickerPack.getInstance(this).getPack();
                    break;
                case 10:
                    stickerPack = AppetizerStickerPack.getInstance(this).getPack();
                    break;
                case 11:
                    stickerPack = NewYearStickers.getInstance(this).getPack();
                    break;
            }
        }

        adViewContainer = findViewById(R.id.ad_view_container);

        TextView packNameTextView = findViewById(R.id.pack_name);
        packNameTextView.setTextColor(Color.BLACK);
        ImageView trayImage = findViewById(R.id.tray_image);
        TextView packSizeTextView = findViewById(R.id.pack_size);
        packSizeTextView.setVisibility(View.VISIBLE);
        addToWhatsappButton = findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedText = findViewById(R.id.already_added_text);
        // Three stickers per row.
        layoutManager = new GridLayoutManager(this, 3);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(layoutManager);
        stickerList.addItemDecoration(new MarginItemDecoration(getResources().getDimensionPixelSize(R.dimen.item_margin)));
        // The adapter is given stickerPack, so the switch above has to run before this line.
        stickerAdapter = new StickerPreviewAdapter(this, getLayoutInflater(), R.drawable.sticker_error, getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size), getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), stickerPack);
        stickerList.setAdapter(stickerAdapter);

        addToWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null folder path always makes a new numbered folder, so a tap while the copy
                // is still running is ignored instead of creating a second pack.
                if (createTask != null) return;
                createTask = new NewPDetailsActivity.CreatePackTask(null, stickerPack.name, "LS");
                createTask.execute(new Void[0]);
            }
        });

        // getSupportActionBar can return null, so the title and up arrow are set only when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(stickerPack.name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        adViewContainer.setVisibility(View.VISIBLE);
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad, if one was set, before the activity goes away.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (checkTask != null && !checkTask.isCancelled()) {
            this.checkTask.cancel(true);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once StickerShare.isUsed is true, the rate dialog is offered on every resume until
        // StickerShare.isRated reports a rating. Any exception from show is caught, so the install
        // check below still starts.
        if (StickerShare.isUsed(this) && !StickerShare.isRated(this)) {
            try {
                RateDialog.newInstance("").show(getSupportFragmentManager(), "tAg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A new task is created on every resume because an AsyncTask can be executed only once;
        // this refreshes the button after returning from another screen.
        this.checkTask = new NewPDetailsActivity.CheckPackInstalledTask();
        this.checkTask.execute(new Void[0]);
    }

    public void addPackToWhatsapp(com.renrevan.love.activities.stickerprovider.StickerPack pack) {
        // The provider string passed here is the same one the whitelist checks in onActivityResult
        // and CheckPackInstalledTask use.
        addStickerPack(pack.getOrCreateId(this), pack.getDisplayName(this), "com.renrevan.happylove.spnewprovider");
    }

    @Override
    public void onAddClicked(PreviewItem item) {
        // The log call has its own try, so a logging failure does not stop the sticker from being
        // added.
        try {
            StickerShare.logEvent(this, "sp_detail_activity", "image_name", item.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If getShareUri gives null, nothing opens; otherwise the select sheet opens with a
        // one-item ArrayList holding the URI.
        Uri imageUri = StickerShare.getShareUri(this, item.resId, item.name);
        if (imageUri != null) {
            StickerPackSelectSheet.newInstance(new ArrayList<>(Collections.singletonList(imageUri))).show(getSupportFragmentManager(), "sticker_import_dialog");
        }
    }

    @Override
    public void onShareClicked(DialogFragment dialogFragment, PreviewItem item, View view) {
    }

    /**
     * Copies every sticker of stickerPack into a pack folder off the main thread and returns a
     * provider StickerPack for that folder. A null or empty folderPath means a new folder, which
     * onPostExecute then adds; a given path updates that folder and closes the screen.
     */
    class CreatePackTask extends AsyncTask<Void, Void, com.renrevan.love.activities.stickerprovider.StickerPack> {
        String folderPath;
        String packName;
        String author;

        public CreatePackTask(String folderPath, String packName, String author) {
            this.folderPath = folderPath;
            this.packName = packName;
            this.author = author;
        }

        @Override
        protected com.renrevan.love.activities.stickerprovider.StickerPack doInBackground(Void... voids) {
            File stickers;
            if (TextUtils.isEmpty(this.folderPath)) {
                try {
                    stickers = new File(getCacheDir(), "Stickers");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                stickers.mkdirs();
                // A new pack goes into the next free numbered folder under the cache.
                int nextFreeIndex = StickerPackLoader.nextFreeIndex(NewPDetailsActivity.this);
                stickers = new File(stickers, Integer.toString(nextFreeIndex));
                stickers.mkdirs();
                // Example: if nextFreeIndex returns 3, the pack goes into cache/Stickers/3 and 4
                // is saved as the next index, so the following pack gets a folder of its own.
                StickerPackLoader.setNextIndex(NewPDetailsActivity.this, nextFreeIndex + 1);
            } else {
                stickers = new File(this.folderPath);
            }
            // The pack name and author are written before any image is copied.
            com.renrevan.love.activities.stickerprovider.StickerPack.writePackInfo(stickers, this.packName, this.author);
            for (int i = 0; i < stickerPack.getStickers().size(); i++) {
                Uri uri = getResourceUri(NewPDetailsActivity.this, stickerPack.getStickers().get(i).resId);
                FileOutputStream os = null;
                InputStream is = null;

                try {
                    is = getContentResolver().openInputStream(uri);
                    // Each copy gets a random UUID file name, so copies of different stickers do
                    // not overwrite one another in the folder.
                    os = new FileOutputStream(new File(stickers, (UUID.randomUUID().toString() + ".png")));
                    MediaFileUtils.copyStream(is, os);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed on every path, each inside its own try, so a failed
                    // close of one does not skip closing the other.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return new com.renrevan.love.activities.stickerprovider.StickerPack(stickers);
        }

        @Override
        protected void onPostExecute(com.renrevan.love.activities.stickerprovider.StickerPack pack) {
            int messageId;
            super.onPostExecute(pack);
            if (pack == null) {
                if (TextUtils.isEmpty(this.folderPath)) {
                    messageId = R.string.failed_create_sticker_pack;
                } else {
                    messageId = R.string.failed_update_sticker_pack;
                }
                Toast.makeText(NewPDetailsActivity.this, messageId, Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(this.folderPath)) {
                pendingPack = pack;
                addPackToWhatsapp(pack);
            } else {
                Toast.makeText(NewPDetailsActivity.this, R.string.sticker_pack_updated, Toast.LENGTH_SHORT).show();
                NewPDetailsActivity.this.finish();
            }
            // Cleared on every branch, which lets the add button start another copy.
            createTask = null;
        }
    }

    /**
     * Works out whether the shown pack was already added by going from pack name to export path,
     * from path to pack id, then to the whitelist check. A missing path or id counts as not added.
     */
    class CheckPackInstalledTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected final Boolean doInBackground(Void... params) {
            String exportPath = com.renrevan.love.activities.stickerprovider.StickerPack.getPathForName(NewPDetailsActivity.this, stickerPack.name);
            if (exportPath == null) {
                return Boolean.FALSE;
            }
            String packId = com.renrevan.love.activities.stickerprovider.StickerPack.getIdForPath(NewPDetailsActivity.this, exportPath);
            if (packId == null) {
                return Boolean.FALSE;
            }
            return StickerWhitelist.isWhitelisted(NewPDetailsActivity.this, packId, "com.renrevan.happylove.spnewprovider");
        }

        @Override
        protected void onPostExecute(Boolean isInstalled) {
            updateAddButton(isInstalled);
        }
    }
}
