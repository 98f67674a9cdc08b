/*
 * Shows the user's sticker packs as a list, each row with up to four previews, and lets the user
 * send a pack to the messaging app through its ENABLE_STICKER_PACK intent, open its detail screen
 * or start a new pack in the editor. LoadPacksTask loads packs off the main thread. Each list the
 * loader hands to its listener is checked against the whitelist and merged into PackListAdapter as
 * progress, and the final result replaces the list in onPostExecute. onStart refreshes the shared
 * versionStatus field before every reload, and row binding reads that field to choose which add
 * controls appear. VIEW intents unzip a pack into app storage through ImportStickerPackTask, while
 * SEND and SEND_MULTIPLE intents open a selection sheet whose choice comes back through
 * onPackSelected.
 */
package com.renrevan.lovestickerswautils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.love.stickers.StickerWhitelist;
import com.renrevan.lovestickerswautils.model.ContentProviderUtils;
import com.renrevan.lovestickerswautils.model.LogUtils;
import com.renrevan.lovestickerswautils.weiget.FinishDialogFragment;
import com.renrevan.lovestickerswautils.weiget.StickerPackSelectSheet;
import com.renrevan.lovestickerswautils.weiget.StoragePermissionDialogFragment;
import com.renrevan.lovestickerswautils.weiget.ToastUtils;
import com.bumptech.glide.Glide;
import com.landeza.android.search.fragment.GifActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PacksActivity extends AppCompatActivity implements StickerPackSelectSheet.PackSelectListener {
    private final Rect sStickerImageBounds = new Rect();
    private TextView versionCheckView;
    public Button searchButton;
    /**
     * Install state from ContentProviderUtils.getInstallState, refreshed in every onStart. Only
     * the value 0 lets a row show either the add button or the added label.
     */
    public int versionStatus;
    public Button gotoSettingsButton;
    public View progressView;
    public View emptyView;
    public TextView emptyText;
    public PackListAdapter adapter;
    /**
     * The running load, or null once it has finished or been cancelled. loadStickerPacks, onStop
     * and the permission callback cancel it before replacing or dropping it, so a replaced task
     * stops publishing to the adapter.
     */
    public LoadPacksTask loadTask;
    /**
     * Set by a SEND intent. It makes Up open GifActivity and finish this screen instead of going
     * back.
     */
    private boolean fromShareIntent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);

        RecyclerView recyclerView = findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PackDividerDecoration(this, layoutManager.getOrientation()));
        adapter = new PackListAdapter();
        // The ids come from getItemId, which hashes each pack's directory, so rows keep their
        // identity across the notifyDataSetChanged calls in setPacks and mergePacks.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);
        emptyText = findViewById(R.id.empty_text);
        gotoSettingsButton = findViewById(R.id.gotosetting);
        gotoSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerShare.logEvent(PacksActivity.this, "btn", "go_to_setting", "go_to_setting");

                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Stays hidden until a finished load finds too few stickers while storage permission is
        // missing.
        gotoSettingsButton.setVisibility(View.GONE);
        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGoogleImageSearch();
            }
        });
        versionCheckView = findViewById(R.id.version_check);
        versionCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhatsAppStore(v);
            }
        });

        findViewById(R.id.fabAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), PackEditActivity.class);
                // onActivityResult does not match request code 2, so the editor's result is
                // ignored there; the reload in onStart refreshes the list on return.
                startActivityForResult(intent, 2);

                StickerShare.logEvent(PacksActivity.this, "btn", "spActivity", "EdAcFab");
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only a fresh launch handles the incoming intent; otherwise make sure storage access is granted
        boolean launchedFromHistory = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        // An instance that is being recreated or was launched from history skips the intent, so
        // the same content is not imported or offered twice.
        if (!launchedFromHistory && savedInstanceState == null) {
            handleIncomingIntent(getIntent());
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            }
        }
    }

    private void requestStoragePermission() {
        // When a rationale is due, the dialog fragment is shown instead of the system prompt. Its
        // own request comes back with code 103. Otherwise the system prompt is requested directly
        // with code 3.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            StoragePermissionDialogFragment dialogFragment = new StoragePermissionDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "permissions_dialog");

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    3);

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, every intent delivered to a running instance is handled, with no check
        // for history or restore.
        handleIncomingIntent(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // After a share, Up goes to GifActivity and closes this screen. Otherwise it behaves like
        // Back. Either way the event counts as handled.
        if (fromShareIntent) {
            startActivity(new Intent(this, GifActivity.class));
            finish();
            return true;
        } else {
            onBackPressed();
            return true;
        }
    }

    public void loadStickerPacks() {
        // A cancelled AsyncTask skips onPostExecute, so only the newest task's final list reaches
        // setPacks.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new LoadPacksTask();
        loadTask.execute();
    }

    public void addToWhatsApp(StickerPack pack) {
        Intent whatsAppIntent = new Intent();
        whatsAppIntent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        whatsAppIntent.putExtra("sticker_pack_id", pack.getIdentifier(this));
        // This authority string must match the one passed to StickerWhitelist.isWhitelisted in
        // processLoadedPacks, or the valid flag would describe a different provider.
        whatsAppIntent.putExtra("sticker_pack_authority", "com.renrevan.lovestickerswautilshappylove.provider");
        whatsAppIntent.putExtra("sticker_pack_name", pack.getName(this));
        try {
            // The chooser is started for a result with request code 1, so the answer lands in
            // onActivityResult and usually triggers a reload.
            startActivityForResult(Intent.createChooser(whatsAppIntent, getString(R.string.add_to_whatsapp)), 1);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(this, R.string.need_install_whatsapp, Toast.LENGTH_LONG);
        }
    }

    public void openPackDetail(StickerPack pack) {
        Intent intent = new Intent(this, PackActivity.class);
        // The detail screen receives the pack's absolute folder path under the "folder" extra.
        intent.putExtra("folder", pack.directory.getAbsolutePath());
        startActivity(intent);

        StickerShare.logEvent(this, "btn", "PA", "paAc");
    }

    /**
     * Row for one pack: icon, title, sticker count, a strip of preview slots, and add/added
     * controls whose visibility depends on versionStatus and the pack's valid flag.
     */
    private class PackViewHolder extends RecyclerView.ViewHolder {
        final View icon;
        final TextView title;
        final TextView info;
        final View addButton;
        final View addedLabel;
        LinearLayout iconContainer;

        PackViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            info = itemView.findViewById(R.id.info);
            addButton = itemView.findViewById(R.id.add);
            addedLabel = itemView.findViewById(R.id.added);
            iconContainer = itemView.findViewById(R.id.icons);

            // Four equal cells are built once per holder and reused by bind. No row ever shows
            // more than four previews, whatever the pack's size.
            for (int i = 0; i < 4; i++) {
                ImageView image = new ImageView(iconContainer.getContext());
                int dimension = image.getResources().getDimensionPixelSize(R.dimen.sticker_item_in_pack_list);
                int padding = image.getResources().getDimensionPixelSize(R.dimen.sticker_item_padding_in_pack_list);

                image.setPadding(padding, 0, 0, 0);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);

                RelativeLayout layout = new RelativeLayout(iconContainer.getContext());
                // Each cell gets weight 1.0 inside the LinearLayout, so the four cells split the
                // strip's width evenly and each centres its fixed-size image.
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimension, dimension);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(image, params);

                iconContainer.addView(layout);
            }
        }

        public void onAddClick(StickerPack pack, View view) {
            addToWhatsApp(pack);
        }

        public void onInfoClick(StickerPack pack, View view) {
            openPackDetail(pack);
        }

        public void bind(final StickerPack pack) {
            // The icon is hidden for internal packs and shown for all others.
            icon.setVisibility(pack.isInternal(getBaseContext()) ? View.GONE : View.VISIBLE);
            title.setText(pack.getName(getBaseContext()));
            // The count serves both to pick the plural form and to fill the number in the text.
            info.setText(info.getResources().getQuantityString(
                    R.plurals.stickers_count,
                    pack.getStickerCount(),
                    pack.getStickerCount()));
            for (int i = 0; i < iconContainer.getChildCount(); i++) {
                RelativeLayout layout = (RelativeLayout) iconContainer.getChildAt(i);
                ImageView image = (ImageView) layout.getChildAt(0);
                // Example: a pack with 2 stickers shows slots 0 and 1 loaded from files 0 and 1
                // through Glide, and hides slots 2 and 3. The hiding is needed because a recycled
                // holder may still show images from a larger pack.
                if (i < pack.getStickerCount()) {
                    image.setVisibility(View.VISIBLE);
                    Glide.with(getBaseContext())
                            .load(Uri.fromFile(new File(pack.getFilePath(i))))
                            .into(image);
                } else {
                    image.setVisibility(View.GONE);
                }
            }

            // Listeners are set again on each bind because holders are recycled across different
            // packs.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddClick(pack, v);
                }
            });

            // With versionStatus 0, a valid pack shows the added label and an invalid one shows
            // the add button. With any other status, neither control shows; INVISIBLE keeps the
            // add button's space in the layout.
            if (versionStatus == 0) {
                if (pack.valid) {
                    addButton.setVisibility(View.INVISIBLE);
                    addedLabel.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                    addedLabel.setVisibility(View.GONE);
                }
            } else {
                addButton.setVisibility(View.INVISIBLE);
                addedLabel.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInfoClick(pack, v);
                }
            });
        }
    }

    /**
     * Single trailing row holding a loading spinner and a tip text.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView tipText;
        final View footerProgress;

        FooterViewHolder(View itemView) {
            super(itemView);
            tipText = itemView.findViewById(R.id.tip);
            footerProgress = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * Holds the pack list plus one footer row at the end. loaded stays false until the first
     * setPacks, and until then the footer shows its spinner.
     */
    private class PackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<StickerPack> packs = new ArrayList<>();
        boolean loaded;

        public void setPacks(List<StickerPack> packs) {
            // The caller's list is stored as it is; later merges and imports change that same list
            // object.
            this.packs = packs;
            this.loaded = true;
            notifyDataSetChanged();
        }

        /**
         * Updates or inserts by directory: an incoming pack with a matching directory replaces the
         * old entry in place, and the others are appended. Example: current [A, B] and incoming
         * [B', C] give [A, B', C] before the removal step.
         */
        public void mergePacks(List<StickerPack> packs) {
            for (int i = 0; i < packs.size(); i++) {
                StickerPack pack = packs.get(i);
                boolean add = true;
                for (int j = 0; j < this.packs.size(); j++) {
                    if (pack.directory.equals(this.packs.get(j).directory)) {
                        this.packs.set(j, pack);
                        add = false;
                        break;
                    }
                }
                if (add) {
                    this.packs.add(pack);
                }
            }
            // A batch whose first pack is internal is taken as the full set of internal packs. Any
            // listed internal pack missing from that batch is removed; for example, current
            // internal [X, Y] with batch [Y] drops X. This step never removes external packs.
            if (!packs.isEmpty() && packs.get(0).isInternal(getBaseContext())) {
                // remove deleted packs
                List<StickerPack> toRemove = new ArrayList<>();
                for (StickerPack pack : this.packs) {
                    if (pack.isInternal(getBaseContext())) {
                        boolean found = false;
                        for (StickerPack newPack : packs) {
                            if (newPack.directory.equals(pack.directory)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            toRemove.add(pack);
                        }
                    }
                }
                this.packs.removeAll(toRemove);
            }
            // Sorting runs after both the update and the removal steps, so new packs do not simply
            // stay at the end.
            StickerPackLoader.sortInternalFirst(PacksActivity.this, this.packs);
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            if (position < packs.size()) {
                // The footer position falls outside the list and gets id 0.
                return packs.get(position).directory.hashCode();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a pack row and type 1 the footer, which occupies the one position just
            // past the last pack.
            return position < packs.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new PackViewHolder(getLayoutInflater().inflate(R.layout.sticker_pack_list_item, parent, false));
                case 1:
                    return new FooterViewHolder(getLayoutInflater().inflate(R.layout.sticker_pack_list_footer, parent, false));
                default:
                    throw new IllegalArgumentException("StickerPacksAdapter.onCreateViewHolder: wrong view type " + viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case 0: {
                    ((PackViewHolder) viewHolder).bind(packs.get(position));
                    break;
                }
                case 1: {
                    FooterViewHolder footer =(FooterViewHolder) viewHolder;
                    if (loaded) {
                        footer.footerProgress.setVisibility(View.GONE);
                        // After loading, the tip appears only when there is exactly one pack and
                        // it holds more than 30 stickers.
                        footer.tipText.setVisibility(packs.size() == 1 && packs.get(0).getStickerCount() > 30 ? View.VISIBLE : View.GONE);
                    } else {
                        footer.footerProgress.setVisibility(View.VISIBLE);
                        footer.tipText.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    throw new IllegalArgumentException("StickerPacksAdapter.onBindViewHolder: wrong view type " + viewHolder.getItemViewType());
            }
        }

        @Override
        public int getItemCount() {
            // An empty list shows no rows, not even the footer. Otherwise the count is packs plus
            // one; 3 packs give 4 items, with the footer at position 3.
            return packs.size() == 0 ? 0 : packs.size() + 1;
        }
    }

    /**
     * Draws the default DividerItemDecoration between rows without changes.
     */
    class PackDividerDecoration extends DividerItemDecoration {
        private final Rect bounds = new Rect();

        PackDividerDecoration(Context context, int orientation) {
            super(context, orientation);
        }
    }

    class LoadPacksTask extends AsyncTask<Void, List<StickerPack>, List<StickerPack>> {
        @Override
        public List<StickerPack> doInBackground(Void... params) {
            // The listener receives lists of packs from the loader. Exceptions thrown while
            // processing one of them are printed and logged as an event, so they do not stop
            // loadAll from returning its result.
            return StickerPackLoader.loadAll(
                    PacksActivity.this,
                    new StickerPackLoader.OnPacksLoadedListener() {
                        @Override
                        public void onPacksLoaded(List<StickerPack> packs) {
                            try {
                                processLoadedPacks(packs);
                            } catch (Exception e) {
                                e.printStackTrace();
                                StickerShare.logEvent(PacksActivity.this, "WBException", "SPF", e.getMessage());
                            }
                        }
                    });
        }

        /**
         * Packs with no stored identifier are skipped: their valid flag is left unchanged and no
         * version is saved. Each other pack is checked against the whitelist, then the whole list,
         * skipped packs included, is published for merging.
         */
        public void processLoadedPacks(List<StickerPack> loadedPacks) {
            for(int i = 0; i < loadedPacks.size(); i++) {
                StickerPack pack = loadedPacks.get(i);
                if (pack.getStoredIdentifier(PacksActivity.this) == null) continue;
                pack.valid = StickerWhitelist.isWhitelisted(PacksActivity.this, pack.getIdentifier(PacksActivity.this), "com.renrevan.lovestickerswautilshappylove.provider");
                pack.saveVersion(PacksActivity.this);
            }
            publishProgress(loadedPacks);
        }

        @Override
        public void onProgressUpdate(List<StickerPack>... values) {
            // Guards against a progress call that carries no list before reading values[0].
            if (values == null || values.length < 1) return;
            try {
                adapter.mergePacks(values[0]);
                progressView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPostExecute(List<StickerPack> result) {
            // Clearing the field lets the next loadStickerPacks start without cancelling a
            // finished task.
            loadTask = null;
            progressView.setVisibility(View.GONE);
            gotoSettingsButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            // The final list replaces the merged one, and setPacks marks the adapter as loaded so
            // the footer stops spinning.
            adapter.setPacks(result);
            // A nonzero status hides the empty view first, but the sticker count check below can
            // still show it again.
            if (versionStatus != 0) {
                emptyView.setVisibility(View.GONE);
            }
            int stickerCount = StickerPackLoader.countStickers(adapter.packs);
            // Fewer than two stickers across all packs, for example one pack with a single
            // sticker, shows the empty view. Without permission, the view explains this and swaps
            // the search button for the settings button. With permission, the "no files" line is
            // added only when there are zero packs.
            if (stickerCount < 2) {
                String message;
                if (ContextCompat.checkSelfPermission(PacksActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    emptyText.setText(getString(R.string.cannot_load_imgs_no_permission));
                    emptyView.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.INVISIBLE);
                    gotoSettingsButton.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    if (adapter.packs.size() == 0) {
                        message = getString(R.string.no_image_files) + "\n\n" + getString(R.string.too_few_image_files);
                    } else {
                        message = getString(R.string.too_few_image_files);
                    }
                    emptyText.setText(message);
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    public void handleIncomingIntent(Intent intent) {
        // VIEW imports the pack in its data URI. SEND and SEND_MULTIPLE pass their stream URIs to
        // the selection sheet. A missing URI, or an empty list, ends the method without action.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                new ImportStickerPackTask(this, uri).execute();
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            // The flag is set before the URI is checked, so Up goes to GifActivity even when
            // nothing was shared.
            fromShareIntent = true;
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri == null) return;
            StickerPackSelectSheet.newInstance(new ArrayList<Uri>(
                    Collections.singletonList(uri)))
                    .show(getSupportFragmentManager(), "sticker_import_dialog");
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris == null || uris.isEmpty()) return;
            StickerPackSelectSheet.newInstance(uris)
                    .show(getSupportFragmentManager(), "sticker_import_dialog");
        }
    }

    /**
     * Unzips a pack from a content URI into a new numbered folder and returns it. It returns null
     * on any failure, on an empty hash or on a duplicate, and removes the folder in each of those
     * cases.
     */
    class ImportStickerPackTask extends AsyncTask<Void, Void, StickerPack> {
        final Context context;
        final Uri uri;
        /**
         * Set only when the hash matches an existing pack; onPostExecute reads it to choose
         * between the duplicate toast and the generic failure toast.
         */
        boolean duplicateFound;

        ImportStickerPackTask(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        @Override
        public StickerPack doInBackground(Void... params) {
            File stickersDir = new File(context.getFilesDir(), "Stickers");
            stickersDir.mkdirs();
            // The next index is stored and moves forward only after a successful, non-duplicate
            // import. A failed attempt therefore deletes its folder, and the same number is used
            // again next time.
            int index = StickerPackLoader.getNextPackIndex(getBaseContext());
            File stickerPackFolder = new File(stickersDir, Integer.toString(index));
            stickerPackFolder.mkdirs();

            InputStream in;
            try {
                ContentResolver resolver = context.getContentResolver();
                in = resolver.openInputStream(uri);
                try {
                    MediaFileUtils.unzipTo(in, stickerPackFolder);
                    StickerPack pack = new StickerPack(stickerPackFolder);
                    String hash = pack.getHash();
                    // An empty hash counts as a failed import.
                    if (TextUtils.isEmpty(hash)) {
                        MediaFileUtils.deleteRecursively(stickerPackFolder);
                        return null;
                    }

                    // reject a pack whose content matches an already imported one
                    List<StickerPack> existingPacks = StickerPackLoader.loadAll(context, null);
                    for (int i = 0; i < existingPacks.size(); i++) {
                        StickerPack existingPack = existingPacks.get(i);
                        // Only internal packs are compared. The new folder, which loadAll can now
                        // see, is excluded by the directory check so it never matches itself.
                        if (!existingPack.isInternal(context))
                            continue;
                        if (!existingPack.directory.equals(stickerPackFolder) &&
                                hash.equals(existingPack.getHash())) {
                            duplicateFound = true;
                            MediaFileUtils.deleteRecursively(stickerPackFolder);
                            return null;
                        }
                    }

                    StickerPackLoader.setPackIndex(PacksActivity.this.getBaseContext(), index + 1);

                    return pack;
                } catch (IOException | SecurityException e) {
                    // A read or unzip failure closes the stream and removes the partly written
                    // folder, then returns null, which leads to the generic failure toast.
                    MediaFileUtils.closeQuietly(in);
                    MediaFileUtils.deleteRecursively(stickerPackFolder);
                    return null;
                }
            } catch (IOException | SecurityException e) {
                MediaFileUtils.closeQuietly(null);
                MediaFileUtils.deleteRecursively(stickerPackFolder);
                return null;
            }
        }

        @Override
        public void onPostExecute(StickerPack pack) {
            // Results that arrive after the activity has started finishing are dropped without a
            // toast.
            if (isFinishing()) return;
            // An empty pack is treated the same as a failed import.
            if (pack == null || pack.isEmpty()) {
                ToastUtils.showToast(context, duplicateFound ?
                        R.string.import_duplicate_pack
                        : R.string.failed_import_sticker_pack, Toast.LENGTH_LONG);
                return;
            }
            // When the list is already loaded, the new pack is put first without a reload.
            // Otherwise a full load will pick it up from disk. Either way, the user is then asked
            // to add the pack.
            if (adapter.loaded) {
                adapter.packs.add(0, pack);
                adapter.notifyDataSetChanged();
            } else {
                loadStickerPacks();
            }
            addToWhatsApp(pack);
        }
    }

    public void openGoogleImageSearch() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/search?q=newest+funny+merry+christmas&tbm=isch"));
        // The intent carries this package's id and asks the browser for a new tab. When no app can
        // open it, the error is logged and a short toast shown.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logErrorWithException("start internet", e);
            ToastUtils.showToast(getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_SHORT);
        }
    }

    public void openWhatsAppStore(View view) {
        // Opens the store page with the same browser extras. On failure it only shows a toast and
        // does not log.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPackSelected(File folder, ArrayList<Uri> uris) {
        Intent intent = new Intent(this, PackEditActivity.class);
        // A null folder starts a new pack in the editor. Otherwise the selected pack's path goes
        // under "folder". The shared URIs always go under "add_uris".
        if (folder != null) {
            intent.putExtra("folder", folder.getAbsolutePath());
        }
        intent.putExtra("add_uris", uris);
        startActivity(intent);

        StickerShare.logEvent(this, "btn", "spActivity", "EdAc");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the add chooser, is handled. A cancel that carries data is only
        // logged when it has a validation error. Any other result, including a plain cancel with
        // no data, reloads so the added labels refresh.
        switch (requestCode) {
            case 1: {
                if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    final String validationError = data.getStringExtra("validation_error");
                    if (validationError != null) {
                        LogUtils.logInfo("Validation failed:" + validationError);
                    }
                } else {
                    loadStickerPacks();
                }
                break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 3:
            case 103: {
                // Request code 3 matches requestStoragePermission, 103 the rationale dialog's
                // request. An empty grantResults, from an interrupted request, is treated as a
                // denial and shows the finish dialog.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This repeats loadStickerPacks: the old load is cancelled first, so only the
                    // new one publishes.
                    if (loadTask != null) loadTask.cancel(true);
                    loadTask = new LoadPacksTask();
                    loadTask.execute();
                } else {
                    FinishDialogFragment.newInstance(R.string.request_permission, false)
                            .show(getSupportFragmentManager(), "error_dialog");
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The status is read before the reload below, so rows bound from this load use the current
        // value.
        versionStatus = ContentProviderUtils.getInstallState(this);
        // 1: outdated WhatsApp, 2: WhatsApp not installed
        if (versionStatus == 0) {
            versionCheckView.setVisibility(View.GONE);
        } else if (versionStatus == 1) {
            versionCheckView.setText(Html.fromHtml(getString(R.string.old_version)));
            versionCheckView.setVisibility(View.VISIBLE);
        } else if (versionStatus == 2) {
            versionCheckView.setText(Html.fromHtml(getString(R.string.not_installed)));
            versionCheckView.setVisibility(View.VISIBLE);
        }
        // Every start reloads, which also refreshes the list after returning from the editor, the
        // detail screen or Settings.
        loadStickerPacks();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling on stop keeps a background load from updating views while the screen is not
        // visible. onStart begins a new load.
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask =null;
        }
    }

}
