/*
 * Shows one bundled sticker pack from the "info_pack" intent extra in a four-column grid and, when
 * the add button is tapped, copies its stickers into a new cache folder and passes the result to
 * addStickerPack. The tap first shows an interstitial if one has loaded, then starts
 * CreateStickerPackTask. saveTask stays set while the task runs, so extra taps are dropped, and
 * onPostExecute stores savedPack before clearing it. When a result with request code 200 comes
 * back, savedPack is checked again with StickerWhitelist to switch between the add button and the
 * already-added text. Tapping a single sticker instead offers it to a pack-selection sheet, and
 * the pack chosen there opens PackEditActivity.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.activities.stickerprovider.StickerPackLoader;
import com.renrevan.love.activities.stickerprovider.StickerPreviewAdapter;
import com.renrevan.love.activities.sticker.StickerPack;
import com.renrevan.love.core.PreviewFragment;
import com.renrevan.love.stickers.AddStickerPackActivity;
import com.renrevan.love.stickers.StickerWhitelist;
import com.renrevan.love.sticker.PreviewItem;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.lovestickerswautils.MediaFileUtils;
import com.renrevan.lovestickerswautils.PackEditActivity;
import com.renrevan.lovestickerswautils.weiget.StickerPackSelectSheet;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class SPDetailsActivity extends AddStickerPackActivity
        implements PreviewFragment.Listener, StickerPackSelectSheet.PackSelectListener {
    public Context activityContext;
    /**
     * Non-null from a tap until that task's onPostExecute runs; the click listener checks it to
     * refuse a second save while one is running.
     */
    public CreateStickerPackTask saveTask;
    private StickerPreviewAdapter adapter;
    private View addToWhatsappButton;
    private RecyclerView stickerList;
    private GridLayoutManager gridLayoutManager;
    /**
     * Pack on screen, read from the "info_pack" extra in onCreate; its added flag decides which of
     * the add button and the already-added text is visible.
     */
    private StickerPack packInfo;
    private InterstitialAd interstitialAd;
    // -1: no ad loaded, 1: ad loaded, 2: ad shown
    private int adState = -1;
    /**
     * Pack the task created on disk; it is set only when a new pack is saved, and onActivityResult
     * uses it to check the added state again.
     */
    private com.renrevan.love.activities.stickerprovider.StickerPack savedPack;
    private View alreadyAddedText;

    public static final Uri getResourceUri(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getResources().getResourcePackageName(resId)
                + '/' + context.getResources().getResourceTypeName(resId) + '/'
                + context.getResources().getResourceEntryName(resId));
    }

    /**
     * Keeps exactly one of the two views visible: added hides the button and shows the text, not
     * added does the opposite.
     */
    private void updateButtonVisibility(Boolean isAdded) {
        if (isAdded) {
            addToWhatsappButton.setVisibility(View.GONE);
            alreadyAddedText.setVisibility(View.VISIBLE);
        } else {
            addToWhatsappButton.setVisibility(View.VISIBLE);
            alreadyAddedText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPackSelected(File folderPath, ArrayList<Uri> imageUris) {
        Intent intent = new Intent(this, PackEditActivity.class);
        if (folderPath != null) {
            intent.putExtra("folder", folderPath.getAbsolutePath());
        }
        intent.putExtra("from", "main");
        intent.putExtra("add_uris", imageUris);

        startActivity(intent);
        StickerShare.logEvent(this, "btn", "SPDetailActivity", "2Edit");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 triggers the check. savedPack is null until a new pack has been
        // saved, so results before that change nothing. The authority here matches the one
        // addPackToWhatsapp passes.
        if (requestCode == 200) {
            if (savedPack != null) {
                packInfo.added = StickerWhitelist.isWhitelisted(this,
                        savedPack.getOrCreateId(this),
                        "com.renrevan.happylove.spnewprovider");
                updateButtonVisibility(packInfo.added);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activityContext = this;
        this.setContentView(R.layout.fb_activity_sticker_pack_details);
        getIntent().getIntExtra("select_pack_index", 0);
        // The extra must be present and hold at least one sticker, because the tray image below
        // comes from the first sticker.
        packInfo = getIntent().getParcelableExtra("info_pack");
        TextView packNameTxt = this.findViewById(R.id.pack_name);
        packNameTxt.setTextColor(Color.BLACK);
        ImageView packTray = this.findViewById(R.id.tray_image);
        TextView packSize = this.findViewById(R.id.pack_size);
        packSize.setVisibility(View.VISIBLE);
        addToWhatsappButton = this.findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedText = this.findViewById(R.id.already_added_text);
        gridLayoutManager = new GridLayoutManager(this, 4);
        this.stickerList = this.findViewById(R.id.sticker_list);
        this.stickerList.setLayoutManager(gridLayoutManager);
        if (adapter == null) {
            adapter = new StickerPreviewAdapter(this, this.getLayoutInflater(), R.drawable.sticker_error,
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), packInfo
            );
            this.stickerList.setAdapter(adapter);
        }

        packNameTxt.setText(packInfo.name);

        Glide.with(this)
                .load(packInfo.getStickers().get(0).resId).into(packTray);

        updateButtonVisibility(packInfo.added);

        addToWhatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the save is still running is ignored, so it makes no second pack.
                if (SPDetailsActivity.this.saveTask != null) return;
                try {
                    showInterstitialAd();  // Show the ad
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This is the only place the task is built, and it always gets a null folder, so
                // each save creates a fresh pack folder with author "LS". The task starts whether
                // or not an ad was shown.
                SPDetailsActivity.this.saveTask = new CreateStickerPackTask(null, packInfo.name, "LS");
                // The task clears saveTask when it completes, so a later click can start a new
                // one.
                SPDetailsActivity.this.saveTask.execute();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadAd();
        loadInterstitialAd();
    }

    /**
     * Registers the saved pack through the inherited addStickerPack, using getOrCreateId and
     * getDisplayName with the same provider authority that onActivityResult checks.
     */
    public void addPackToWhatsapp(com.renrevan.love.activities.stickerprovider.StickerPack savedPack) {
        this.addStickerPack(savedPack.getOrCreateId(this), savedPack.getDisplayName(this), "com.renrevan.happylove.spnewprovider");
    }

    @Override
    public void onAddClicked(PreviewItem sticker) {
        try {
            StickerShare.logEvent(this, "sp_detail_activity", "image_name", sticker.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri shareUri = StickerShare.getShareUri(this, sticker.resId, sticker.name);
        if (shareUri != null) {
            StickerPackSelectSheet.newInstance(new ArrayList<>(Collections.singletonList(shareUri))).show(getSupportFragmentManager(), "sticker_import_dialog");
        }
    }

    @Override
    public void onShareClicked(DialogFragment fragment, PreviewItem sticker, View v) {

    }

    /**
     * Shows the ad only when adState is 1, then moves adState to 2. Only onAdLoaded sets it back
     * to 1, so each loaded ad is shown at most once.
     */
    public void showInterstitialAd() {
        if (adState != 1) return; // Ad is not loaded

        try {
            if (interstitialAd != null) {
                interstitialAd.show(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adState += 1;
    }

    /**
     * Requests an interstitial. On success the ad is kept and adState becomes 1; on failure the
     * field is cleared and adState is left as it was.
     */
    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            Log.d("SPStickerPackListActivi", loadAdError.toString());
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            interstitialAd = ad;
                            adState = 1;
                            Log.i("SPStickerPackListActivi", "onAdLoaded");

                            // The ad only exists once loaded, so its callbacks are registered here
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    Log.d("SPStickerPackListActivi", "Ad dismissed fullscreen content.");
                                    // Clearing the field after dismissal or a failed show drops
                                    // the used ad; showInterstitialAd checks for null before
                                    // calling show.
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.e("SPStickerPackListActivi", "Ad failed to show fullscreen content.");
                                    interstitialAd = null;
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d("SPStickerPackListActivi", "Ad showed fullscreen content.");
                                }

                                @Override
                                public void onAdClicked() {
                                    // Called when ad is clicked.
                                    Log.d("SPStickerPackListActivi", "Ad was clicked.");
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when ad impression is recorded.
                                    Log.d("SPStickerPackListActivi", "Ad recorded an impression.");
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the disk copy off the main thread and hands the new StickerPack to onPostExecute on the
     * main thread. A null or empty folder means a new numbered folder is created under the cache;
     * a non-empty folder means the existing folder is written into.
     */
    class CreateStickerPackTask extends AsyncTask<Void, Void, com.renrevan.love.activities.stickerprovider.StickerPack> {
        String folder, packName, authName;

        public CreateStickerPackTask(String folder, String packName,
                                     String authName) {
            this.folder = folder;
            this.packName = packName;
            this.authName = authName;
        }

        @Override
        protected com.renrevan.love.activities.stickerprovider.StickerPack doInBackground(Void... voids) {
            File dest = null;
            if (TextUtils.isEmpty(folder)) {
                // Create a new sticker pack
                File cacheFolder;
                try {
                    cacheFolder = new File(getCacheDir(), "Stickers");
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
                cacheFolder.mkdirs();
                // Uses the next free index as the folder name and stores index + 1 so the next
                // pack gets its own folder. For example, index 3 creates Stickers/3 and stores 4.
                int idx = StickerPackLoader.nextFreeIndex(SPDetailsActivity.this);
                dest = new File(cacheFolder, Integer.toString(idx));
                dest.mkdirs();
                StickerPackLoader.setNextIndex(SPDetailsActivity.this, idx + 1);
            } else {
                // Edit existing sticker pack
                dest = new File(folder);
            }

            // The pack name and author are written into the folder before any sticker files are
            // copied in.
            com.renrevan.love.activities.stickerprovider.StickerPack.writePackInfo(dest, packName, authName);

            // Each sticker of packInfo is copied by resource URI into its own PNG file, named with
            // a random UUID so copies don't clash by name. A sticker that can't be opened or
            // copied is logged and skipped, and the loop goes on to the next one.
            for (int i = 0; i < packInfo.getStickers().size(); i++) {
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    Uri uri = getResourceUri(SPDetailsActivity.this, packInfo.getStickers().get(i).resId);
                    in = getContentResolver().openInputStream(uri);
                    out = new FileOutputStream(new File(dest, UUID.randomUUID() + ".png"));
                    MediaFileUtils.copyStream(in, out);
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    // Both streams are closed in finally whether or not the copy worked. Each
                    // close has its own guard, so a failing close doesn't skip the other.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // The pack is built from the folder only after every copy has finished.
            return new com.renrevan.love.activities.stickerprovider.StickerPack(dest);
        }

        @Override
        protected void onPostExecute(com.renrevan.love.activities.stickerprovider.StickerPack result) {
            super.onPostExecute(result);
            // The failure message uses the same folder test as doInBackground: the create message
            // when folder is empty, the update message otherwise.
            if (result == null) {
                Toast.makeText(SPDetailsActivity.this,
                        TextUtils.isEmpty(folder) ? R.string.failed_create_sticker_pack : R.string.failed_update_sticker_pack,
                        Toast.LENGTH_LONG).show();
            } else {
                // A new pack is remembered for onActivityResult and then offered for adding. An
                // edited pack shows a toast and closes the screen.
                if (TextUtils.isEmpty(folder)) {
                    savedPack = result;
                    addPackToWhatsapp(result);
                } else {
                    Toast.makeText(SPDetailsActivity.this,
                            R.string.sticker_pack_updated,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            // Cleared on every path, so the add button can start another save.
            SPDetailsActivity.this.saveTask = null;
        }
    }
}
