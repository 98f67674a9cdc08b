/*
 * Shows one GIF passed in the launching Intent and offers two actions on it: share it through a
 * chooser, or import it into a sticker pack. The GIF is loaded from its tiny-GIF URL into an image
 * view whose height comes from ItemSizeUtils. Both actions go through downloadGif: Glide fetches
 * the file, then copyGif copies it into a new timestamped file under public Pictures storage and
 * either shares it or shows StickerPackSelectSheet. Without the storage-write permission, the
 * chosen action is kept in sendAfterGrant so onRequestPermissionsResult can repeat it. A pack
 * picked in the sheet comes back through onPackSelected, which opens PackEditActivity.
 */
package com.landeza.android.doo.search.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.lovestickerswautils.PackEditActivity;
import com.renrevan.lovestickerswautils.weiget.StickerPackSelectSheet;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.landeza.android.doo.search.utils.ItemSizeUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.tenor.android.core.model.impl.Result;

import lib.gif.ui.core.loader.ImageLoadCallback;
import lib.gif.ui.core.loader.ImageLoadTask;
import lib.gif.ui.core.loader.impl.ImageLoader;
import lib.gif.ui.core.util.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class GifDetailsActivity extends AppCompatActivity implements StickerPackSelectSheet.PackSelectListener {

    TextView queryText;

    ImageView backButton;

    ProgressBar progressBar;

    public ImageView gifImage;

    /**
     * Set in onCreate from the Intent's Result; both the on-screen load and downloadGif read it.
     */
    String gifUrl;

    /**
     * Stays -1 until onCreate sets it from ItemSizeUtils; that value is then written into the
     * image's layout height.
     */
    int gifHeight = -1;
    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Each call builds a new timestamped path, so every download lands in its own file. It may
     * return null, which copyGif treats as a silent no-op.
     */
    private File getGifFile() {
        return createGifFile();
    }

    /**
     * Matched in onRequestPermissionsResult. A grant there repeats the attempt that asked for it,
     * a share or an import (sendAfterGrant).
     */
    public static int PERMISSION_REQUEST_CODE = 10004;

    /**
     * true for share, false for pack import. It is written only when a permission request is made,
     * and read back once the grant arrives.
     */
    private boolean sendAfterGrant;

    /**
     * Glide downloads the GIF at its original size into a file it manages. Of this Target's
     * callbacks, only onResourceReady does anything, so a failed download leaves the screen
     * unchanged.
     */
    private void downloadGif(boolean send) {
        com.bumptech.glide.Glide.with(this).downloadOnly().load(gifUrl).override(Target.SIZE_ORIGINAL)
                .into(new Target<File>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void getSize(SizeReadyCallback callback) {

                    }

                    @Override
                    public void onLoadStarted(Drawable drawable) {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {

                    }

                    @Override
                    public com.bumptech.glide.request.Request getRequest() {
                        return null;
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {

                    }

                    @Override
                    public void removeCallback(SizeReadyCallback callback) {

                    }

                    @Override
                    public void setRequest(com.bumptech.glide.request.Request request) {

                    }

                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        if (resource == null) return;

                        // A fresh path is computed even when the permission is missing. In that
                        // case this path goes unused, and the retry after a grant computes another
                        // one.
                        File file = getGifFile();

                        if (androidx.core.content.ContextCompat.checkSelfPermission(GifDetailsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            copyGif(resource, file, send);
                        } else {
                            // Records which action to repeat. The toast appears at the same time
                            // as the system permission dialog.
                            sendAfterGrant = send;
                            androidx.core.app.ActivityCompat.requestPermissions(GifDetailsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                            Toast.makeText(GifDetailsActivity.this,
                                    R.string.cannot_load_imgs_no_permission,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDestroy() {

                    }

                });
    }

    /**
     * A null destination returns silently, with no share and no sheet. A copy error is printed,
     * the partial copy is deleted and it also returns without sharing or showing the sheet.
     */
    private void copyGif(File source, File destination, boolean sendGif){
        if(destination==null){
            return;
        }
        FileOutputStream out = null;
        FileInputStream in = null;
        boolean copied = false;
        try {
            // This delete is what lets the append-mode stream below start at byte zero.
            if (destination.exists()) {
                destination.delete();
            }
            out = new FileOutputStream(destination, true);
            in = new FileInputStream(source);

            int c;
            byte[] buffer = new byte[1024];
            // Copies in 1024-byte chunks until read reports end of stream.
            while ((c = in.read(buffer)) > 0) {
                out.write(buffer, 0, c);
            }
            // Set only when the copy loop completes without an exception; errors during close
            // below do not clear it.
            copied = true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {

            // Both closes share one try block, so an exception from out.close skips in.close.
            try {
                if(out != null) out.close();
                if(in != null) in.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if(!copied){
            destination.delete();
            return;
        }
        if(sendGif){
            shareGif(destination);
        }else {
            StickerPackSelectSheet.newInstance(new ArrayList<Uri>(Collections.singletonList(Uri.fromFile(destination)))).show(getSupportFragmentManager(), "sticker_import_dialog");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_activity_gif_detail);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        queryText = findViewById(R.id.as_tv_query);
        backButton = findViewById(R.id.as_ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GifDetailsActivity.this.finish();
            }
        });

        // The add-to-WhatsApp button and a tap on the image both start an import (false); only the
        // share button sends (true).
        findViewById(R.id.edit_detail_add_to_whatsapp_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadGif(false);
            }
        });

        findViewById(R.id.shareImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadGif(true);
            }
        });

        gifImage = findViewById(R.id.gdi_iv_image);

        // The "tinyGif" extra must hold a serialized Result. Without it, the activity finishes
        // before the image is loaded or sized.
        Result gifObject = (Result) getIntent().getSerializableExtra("tinyGif");


        if (gifObject == null) {
            finish();
            return;
        }


        // The description is shown only when it is non-empty; otherwise the view keeps whatever
        // text the layout gave it.
        if (gifObject.getContentDescription() != null && !"".equals(gifObject.getContentDescription()))
            queryText.setText(gifObject.getContentDescription());

        // A failure anywhere along medias, tinyGif and url calls finish. onCreate still runs on
        // with gifUrl unset, because finish only takes effect after onCreate returns.
        try {
            gifUrl = gifObject.getMedias().getTinyGif().getUrl();
        } catch (Exception e) {
            finish();
        }

        gifHeight = ItemSizeUtils.getItemHeight(this, gifObject, 1, DisplayUtils.dpToPx(this, 12));
        ((ConstraintLayout.LayoutParams) gifImage.getLayoutParams()).height = gifHeight;


        progressBar = findViewById(R.id.gdi_pb_loading);
        progressBar.setVisibility(View.VISIBLE);

        // The spinner hides on either outcome; a failed load leaves the image empty.
        ImageLoadTask<ImageView, Drawable> loadTask = new ImageLoadTask<ImageView, Drawable>(gifImage, gifUrl);
        loadTask.setCallback(new ImageLoadCallback<ImageView, Drawable>() {
            @Override
            public void onLoadFailed(ImageView view, Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadSucceeded(ImageView view, Drawable drawable) {
                progressBar.setVisibility(View.GONE);
            }
        });
        ImageLoader.load(this, loadTask);

        gifImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadGif(false);
            }
        });

        initAdView();
    }

    /**
     * Builds a path Pictures/LoveSticker/anim_<millis>.gif without creating the file; at millis
     * 1000 the name is anim_1000.gif. mkdir makes only the last directory level, so Pictures must
     * already exist. Returns null if the directory is missing and cannot be made, or if the file
     * exists and cannot be deleted.
     */
    public File createGifFile() {
        String fileName = "anim_" + System.currentTimeMillis() + ".gif";
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LoveSticker");
        if (dir.exists() || dir.mkdir()) {
            File file = new File(dir, fileName);
            if (!file.exists() || file.delete()) {
                return file;
            }
        }
        return null;
    }

    /**
     * Converts the screen width to dp for an anchored adaptive banner in the current orientation.
     * For example, 1080 px at density 2.625 gives 411.43, truncated to 411 dp.
     */
    protected AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The container must exist in the layout. Posting defers loadAd to a later pass of the main
     * thread's message queue, after onCreate has finished setup.
     */
    protected void initAdView() {
        adContainer = findViewById(R.id.ad_view_container);

        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // adView is still null if the posted runnable never ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // ADMOB
    protected void loadAd() {
        // Each call builds a new AdView, and removeAllViews drops any earlier one from the
        // container.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        adContainer.removeAllViews();
        adContainer.addView(adView);

        com.google.android.gms.ads.AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);

        // Each override only calls super, so ad events cause no action in this activity.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since exactly one permission is requested. After a
        // grant, the whole download restarts from scratch; a denial does nothing beyond the toast
        // already shown.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadGif(sendAfterGrant);
        }
    }

    @Override
    public void onPackSelected(File pack, ArrayList<Uri> uris) {
        // When pack is null, no "folder" extra is sent. PackEditActivity always receives the Uris
        // under "add_uris" and "main" under "from".
        Intent intent = new Intent(this, PackEditActivity.class);
        if (pack != null) {
            intent.putExtra("folder", pack.getAbsolutePath());
        }
        intent.putExtra("add_uris", uris);
        intent.putExtra("from", "main");
        startActivity(intent);
    }

    /**
     * The read-permission flag lets the receiving app open the Uri returned by
     * StickerShare.getFileUri. If no app handles the chooser, a toast is shown; any other
     * exception, including one from getFileUri, is only printed.
     */
    public void shareGif(File resource) {
        // share image
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.putExtra(Intent.EXTRA_STREAM, StickerShare.getFileUri(this, resource));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(Intent.createChooser(sendIntent, getString(R.string.send_dialog_title)));
            }  catch (android.content.ActivityNotFoundException ignored) {
                Toast.makeText(this, "There are no social apps installed.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
