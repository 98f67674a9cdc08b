/*
 * Lets the user build a new sticker pack or edit one stored in a folder. The user chooses up to 30
 * images from the gallery grid, the document picker or a video app, and enters a name and author.
 * On start, LoadPackTask reads the folder named by the "folder" extra plus any "add_uris" and
 * records a snapshot of the original stickers, name and author, while a worker thread fills the
 * gallery grid. Tapping a grid cell adds to selectedStickers, tapping the horizontal strip removes
 * from it, and the add paths refuse an image whose animated kind differs from the selection, as
 * tracked by animatedSelection. Saving diffs the selection against the snapshot, and SavePackTask
 * copies new images in and deletes removed ones; a new pack is then sent to the external sticker
 * app, whose result ends the activity.
 */
package com.renrevan.lovestickerswautils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.lovestickerswautils.model.LogUtils;
import com.renrevan.lovestickerswautils.model.ImagePack;
import com.renrevan.lovestickerswautils.model.StickerImage;
import com.renrevan.lovestickerswautils.weiget.CSImageView;
import com.renrevan.lovestickerswautils.weiget.ConfirmDialogFragment;
import com.renrevan.lovestickerswautils.weiget.FinishDialogFragment;
import com.renrevan.lovestickerswautils.weiget.MessageDialog;
import com.renrevan.lovestickerswautils.weiget.StoragePermissionDialogFragment;
import com.renrevan.lovestickerswautils.weiget.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PackEditActivity extends AppCompatActivity implements ConfirmDialogFragment.ConfirmListener {

  /**
   * When true and read permission is already granted, onCreate prints every gallery image path to
   * standard error.
   */
  public static boolean debugEnabled = false;
  /**
   * Request code for the storage permission; onRequestPermissionsResult also accepts 103 as the
   * same request.
   */
  public static int PERMISSION_REQUEST_CODE = 10001;
  
  private RecyclerView allMediaView;
  private RecyclerView selectedMediaView;
  private EditText nameInput;
  private ImageButton backButton;
  private ImageButton doneButton;
  private EditText authorInput;
  private TextView selectedEmptyText;
  private TextView selectedCounter;
  /**
   * Non-null only while a save runs, from savePack until SavePackTask.onPostExecute; savePack,
   * addToSelected and removeFromSelected do nothing while it is set.
   */
  public SavePackTask saveTask;
  /**
   * Non-null until LoadPackTask.onPostExecute runs; addToSelected refuses additions until then, so
   * nothing can be added before the original snapshot is taken.
   */
  public LoadPackTask loadTask;
  /**
   * Name and author as first shown in the inputs; onBackPressed compares the current text against
   * them to decide whether there are unsaved edits.
   */
  private String originalName = "";
  private String originalAuthor = "";
  /**
   * Stickers of the first gallery album only; on API 19+ grid position p shows allStickers.get(p -
   * 1) because position 0 is the picker cell.
   */
  private ArrayList<StickerImage> allStickers;
  /**
   * Current pack contents in strip order; the add paths stop at 30 entries.
   */
  public ArrayList<StickerImage> selectedStickers;
  /**
   * Selection as loaded from the folder, taken before "add_uris" are appended, so those URIs count
   * as additions in getSelectionDiff.
   */
  public ArrayList<StickerImage> originalStickers;
  private List<ImagePack> packItemGroups;
  private MediaGridAdapter mediaGridAdapter;
  private RecyclerView.Adapter selectedAdapter;
  /**
   * On API 19+ the grid gets a leading cell that opens the document picker, whose intent needs
   * that level; this is where the +1 count and the -1 sticker index come from.
   */
  public final boolean hasKitKat = Build.VERSION.SDK_INT >= 19;
  private FrameLayout progressOverlay;
  /**
   * Kind of the current selection: set by LoadPackTask, or by checkAnimationCompatible when the
   * selection is empty. It is used to reject mixing and to dim incompatible grid items.
   */
  private boolean animatedSelection = false;
  /**
   * True when the intent carries any "from" extra; every path that finishes after a save or enable
   * result then starts PacksActivity again.
   */
  private boolean openedFromPacks = false;
  // === ADS ===
  private AdView adView;
  private FrameLayout adContainer;

  /**
   * The no-argument Handler binds to the looper of the creating thread, here the main thread.
   * Message 1002, posted by postRefresh, rebinds the whole grid.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1000:
          StickerImage toAdd = (StickerImage) msg.obj;
          break;
        case 1002:
          mediaGridAdapter.notifyDataSetChanged();
          break;
      }
    }
  };

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_sticker_pack);
    progressOverlay = findViewById(R.id.progress);
    allMediaView = findViewById(R.id.all_media);
    selectedMediaView = findViewById(R.id.selected_media);
    nameInput = findViewById(R.id.name);
    backButton = findViewById(R.id.back);
    doneButton = findViewById(R.id.done);
    authorInput = findViewById(R.id.author);

    selectedEmptyText = findViewById(R.id.selected_media_empty);
    selectedCounter = findViewById(R.id.selected_counter);
    progressOverlay = findViewById(R.id.progress);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    // Mirrors the back arrow for right-to-left locales.
    if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) {
      backButton.setImageResource(R.drawable.ic_back_rtl);
    }
    doneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        savePack();
      }
    });
    packItemGroups = new ArrayList<>();
    allStickers = new ArrayList<>();
    selectedStickers = new ArrayList<>();
    originalStickers = new ArrayList<>();
    // The grid's add logic runs inside StickerViewHolder.bindClick; this listener is only called
    // afterwards and does nothing.
    mediaGridAdapter = new MediaGridAdapter(new OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView parent, View view, int position, long id) {

      }
    });
    allMediaView.setLayoutManager(new GridAutofitLayoutManager(this, getResources().getDimensionPixelSize(R.dimen.sticker_item_grid_size)));
    allMediaView.setAdapter(mediaGridAdapter);
    selectedAdapter = new SelectedStickersAdapter(new OnItemClickListener() {
      @Override
      public void onItemClick(RecyclerView parent, View view, int position, long id) {

      }
    });
    // Ids come from each URI's hash, so strip items keep their identity across the
    // notifyDataSetChanged calls used everywhere here.
    selectedAdapter.setHasStableIds(true);
    selectedMediaView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    selectedMediaView.setAdapter(selectedAdapter);

    // Starts the gallery scan before the permission check below; if permission is granted later,
    // onRequestPermissionsResult scans again.
    loadPackItems();

    String folderPath = getIntent().getStringExtra("folder");
    if (getIntent().getStringExtra("from") != null) {
      openedFromPacks = true;
    } else {
      openedFromPacks = false;
    }
    // Optional images to pre-add; LoadPackTask appends them after the folder's own stickers.
    ArrayList<Uri> initialUris = getIntent().getParcelableArrayListExtra("add_uris");
    File initialFolder = folderPath != null ? new File(folderPath) : null;
    // A null folder makes LoadPackTask set up a new pack with a default name.
    loadTask = new LoadPackTask(initialFolder, initialUris);
    loadTask.execute();

    // Three paths: already granted (only debug output here), a rationale dialog when the system
    // advises one, or a direct request whose answer arrives in onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
      if (debugEnabled) {
        for (String path : MediaFileUtils.getImagePaths(this)) {
          System.err.println(path);
        }
      }
    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
            android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
      StoragePermissionDialogFragment fragment = new StoragePermissionDialogFragment();
      fragment.show(getSupportFragmentManager(), "permissions_dialog");
    } else {
      ActivityCompat.requestPermissions(
              this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
              PERMISSION_REQUEST_CODE);
    }
    setupAdContainer();
  }

  /**
   * Scans gallery albums on a plain thread and applies the result on the main thread. Both lists
   * are cleared before they are filled, so a second call after a permission grant replaces the
   * content rather than duplicating it.
   */
  private void loadPackItems() {
    new Thread() {
      @Override
      public void run() {
        super.run();
        final List<ImagePack> groups = MediaFileUtils.loadGalleryAlbums(PackEditActivity.this, selectedStickers);

        // The lists are changed on the main thread, which binds the grid from them.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            packItemGroups.clear();
            packItemGroups.addAll(groups);
            allStickers.clear();
            if (groups.size() > 0 && groups.get(0).getStickers() != null) {
              allStickers.addAll(groups.get(0).getStickers());
            }
            postRefresh();
          }
        });
      }
    }.start();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == PERMISSION_REQUEST_CODE || requestCode == 103) {
      // An empty grantResults, as from a cancelled request, counts as a denial.
      boolean success = grantResults.length > 0 && grantResults[0] ==
              PackageManager.PERMISSION_GRANTED;
      if (success) {
        loadPackItems();
      } else {
        FinishDialogFragment fragment = FinishDialogFragment.newInstance(R.string.request_permission, true);
        fragment.show(getSupportFragmentManager(), "error_dialog");
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes: 1 is the enable-pack intent from enableStickerPack, 2 the document picker, 3
    // the video chooser from openAddMenu, and 4 the sticker-creation request from
    // handleVideoResult.
    switch (requestCode) {
      case 1:
        // A cancelled enable request may carry a "validation_error" extra, which is only logged.
        // The activity then finishes whatever the result was.
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
          String validationError = data.getStringExtra("validation_error");
          if (validationError != null) {
            LogUtils.logInfo("Validation failed:" + validationError);
          }
        }
        if (requestCode == 1) {
          if (openedFromPacks) {
            Intent intent = new Intent(this, PacksActivity.class);
            startActivity(intent);
          }
          finish();
        }
        break;
      case 2:
        if (resultCode == Activity.RESULT_OK) {
          addUrisFromIntent(data);
        }
        break;
      case 3:
        if (resultCode == Activity.RESULT_OK) {
          // The picked or captured video goes to the video app as a new request; its answer comes
          // back as code 4.
          handleVideoResult(data);
        }
        break;
      case 4:
        if (resultCode == Activity.RESULT_OK) {
          // The video app's result is read like a picker result: clip data first, then the data
          // URI.
          addUrisFromIntent(data);
        }
        break;
    }
  }

  @Override
  public void onBackPressed() {
    // The activity closes at once only when name, author and selection all match the loaded state.
    // Otherwise the user confirms the discard. Example: originals [A, B] and selection [B, C] give
    // a diff of ([C], [A]), so the dialog appears.
    Pair<ArrayList<Uri>, ArrayList<Uri>> selectionDiff = getSelectionDiff();
    String enteredName = nameInput.getText().toString();
    String enteredAuthor = authorInput.getText().toString();
    if (enteredName.equals(originalName) && enteredAuthor.equals(originalAuthor) &&
            selectionDiff.first.isEmpty() && selectionDiff.second.isEmpty()) {
      super.onBackPressed();
    } else {
      ConfirmDialogFragment fragment = ConfirmDialogFragment.newInstance(
              R.string.discard_changes_confirmation, "");
      fragment.show(getSupportFragmentManager(), "confirmation_dialog");
    }
  }

  @Override
  public boolean onSupportNavigateUp() {
    // Routes toolbar Up through the same unsaved-changes check as the back key.
    onBackPressed();
    return true;
  }

  @Override
  public void onConfirm(int messageResId, String tag) {
    // Only the discard confirmation is handled; the tag is ignored.
    if (messageResId == R.string.discard_changes_confirmation) {
      finish();
    }
  }

  /**
   * index is the strip holder's adapter position, which is -1 once a holder is no longer bound, so
   * that case is ignored. An index past the end throws IndexOutOfBoundsException, which bindClick
   * catches. The grid is rebound too, because its dimming depends on the selection.
   */
  private void removeFromSelected(int index) {
    if (index < 0) {
      return;
    }
    if (saveTask != null) {
      return;
    }
    // Removing the last sticker leaves animatedSelection as it was; the next add resets it,
    // because checkAnimationCompatible adopts the new kind when the selection is empty.
    selectedStickers.remove(index);
    selectedAdapter.notifyDataSetChanged();
    mediaGridAdapter.notifyDataSetChanged();
    if (selectedStickers.size() == 0) {
      selectedEmptyText.setVisibility(View.VISIBLE);
    } else {
      selectedEmptyText.setVisibility(View.GONE);
    }

    if (selectedStickers.size() > 0) {
      selectedCounter.setVisibility(View.VISIBLE);
      selectedCounter.setText(getString(R.string.selected_counter,
              selectedStickers.size(), 30));
    } else {
      selectedCounter.setVisibility(View.GONE);
    }
  }

  /**
   * Checks run in order: a task is running, the 30 limit (dialog), already selected (scroll to
   * it), incompatible kind (dialog from checkAnimationCompatible), then append and scroll to the
   * end. Example: with 30 selected, a tap only shows the limit dialog.
   */
  private void addToSelected(StickerImage sticker) {
    if (loadTask != null || saveTask != null) {
      return;
    }
    if (selectedStickers.size() >= 30) {
      MessageDialog stickerPackLimitDialog = MessageDialog.newInstance(R.string.sticker_pack_limit);
      stickerPackLimitDialog.show(getSupportFragmentManager(), "dialog");
      return;
    }
    int index = indexOfUri(selectedStickers, sticker.getUri());
    if (index > -1) {
      selectedMediaView.smoothScrollToPosition(index);
    } else {
      if (checkAnimationCompatible(sticker.getUri())) {
        selectedStickers.add(sticker);
        selectedAdapter.notifyDataSetChanged();
        mediaGridAdapter.notifyDataSetChanged();
        selectedMediaView.smoothScrollToPosition(selectedStickers.size() - 1);
      }
    }
    // The empty-state text shows only when nothing is selected and the grid has cells.
    if (selectedStickers.size() == 0 && mediaGridAdapter.getItemCount() != 0) {
      selectedEmptyText.setVisibility(View.VISIBLE);
    } else {
      selectedEmptyText.setVisibility(View.GONE);
    }

    if (selectedStickers.size() > 0) {
      selectedCounter.setVisibility(View.VISIBLE);
      selectedCounter.setText(getString(R.string.selected_counter,
              selectedStickers.size(), 30));
    } else {
      selectedCounter.setVisibility(View.GONE);
    }
  }

  /**
   * With an empty selection, the URI's kind becomes the selection's kind and the URI is accepted.
   * Otherwise a mismatch shows a direction-specific dialog and returns false. Example: a static
   * selection and an animated URI give "cannot add animated to non-animated".
   */
  private boolean checkAnimationCompatible(Uri stickerImageUri) {
    boolean animated = StickerConverter.isAnimatedUri(this, stickerImageUri);
    if (selectedStickers.isEmpty()) {
      animatedSelection = animated;
    } else if (animatedSelection != animated) {
      MessageDialog messageDialog;
      if (animated) {
        messageDialog = MessageDialog.newInstance(R.string.cannot_add_animated_to_non_animated);
      } else {
        messageDialog =
                MessageDialog.newInstance(R.string.cannot_add_non_animated_to_animated);
      }
      messageDialog.show(getSupportFragmentManager(), "dialog");
      return false;
    }
    return true;
  }

  /**
   * Linear scan that returns the first index whose URI equals uri, or -1; entries with a null URI
   * never match.
   */
  public int indexOfUri(ArrayList<StickerImage> sourceList, Uri uri) {
    int index = -1;
    for (int i = 0; i < sourceList.size(); i++) {
      StickerImage image = sourceList.get(i);
      Uri sourceUri = image.getUri();
      if (sourceUri != null && sourceUri.equals(uri)) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * first holds selected URIs missing from the originals, which the save copies in; second holds
   * original URIs missing from the selection, which the save deletes. Each list keeps the order of
   * its source. Example: originals [A, B] and selected [B, C] give ([C], [A]).
   */
  private Pair<ArrayList<Uri>, ArrayList<Uri>> getSelectionDiff() {
    ArrayList<Uri> uriForCopy = new ArrayList<>();
    ArrayList<Uri> uriForDelete = new ArrayList<>();
    for (StickerImage original : originalStickers) {
      int index = indexOfUri(selectedStickers, original.getUri());
      if (index == -1) {
        uriForDelete.add(original.getUri());
      }
    }
    for (StickerImage selected : selectedStickers) {
      int index = indexOfUri(originalStickers, selected.getUri());
      if (index == -1) {
        uriForCopy.add(selected.getUri());
      }
    }
    return Pair.create(uriForCopy, uriForDelete);
  }

  /**
   * A multi-select picker returns its items in ClipData; getData is used only when the clip yields
   * no URI.
   */
  private void addUrisFromIntent(Intent addIntent) {
    List<Uri> uris = new ArrayList<>();
    ClipData clipData = addIntent.getClipData();
    if (clipData != null) {
      for (int i = 0; i < clipData.getItemCount(); i++) {
        ClipData.Item item = clipData.getItemAt(i);
        if (item != null) {
          Uri uri = item.getUri();
          if (uri != null) {
            uris.add(uri);
          }
        }
      }
    }
    if (uris.isEmpty()) {
      Uri uri = addIntent.getData();
      if (uri != null) {
        uris.add(uri);
      }
    }
    StickerImage stickerImage;
    for (Uri uri : uris) {
      // The limit is checked before each URI. Example: 28 selected and 5 picked adds 2, then shows
      // the toast and stops.
      if (selectedStickers.size() >= 30) {
        ToastUtils.showToast(getApplicationContext(), R.string.sticker_pack_limit, Toast.LENGTH_LONG);
        break;
      }
      int filePos = indexOfUri(selectedStickers, uri);
      // Duplicates and kind mismatches are skipped, and addToSelected then applies its own checks
      // as well.
      if (filePos == -1 && checkAnimationCompatible(uri)) {
        stickerImage = new StickerImage();
        stickerImage.setUri(uri);
        addToSelected(stickerImage);
      }
    }
  }

  /**
   * Null data means a camera capture written to capture.mp4 in the external cache, as set up by
   * openAddMenu; otherwise the picked video's URI is used.
   */
  private void handleVideoResult(Intent data) {
    Uri videoUri = null;
    if (data == null) {
      File tmpFile = new File(getExternalCacheDir(), "capture.mp4");
      if (tmpFile.exists()) {
        videoUri = FileProvider.getUriForFile(
                this, "com.renrevan.lovestickerswautilshappylove.fileprovider", tmpFile);
      }
    } else {
      videoUri = data.getData();
    }

    // A capture file that does not exist leaves no URI, which ends here with a failure toast.
    if (videoUri == null) {
      Toast.makeText(getBaseContext(), R.string.failed_update_sticker_pack,
              Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent = new Intent();
    intent.setAction("com.renrevan.video.intent.action.CREATE_STICKER");
    intent.setData(videoUri);

    File cacheDir = getExternalCacheDir();
    // Output goes to a .webp file named by the current time in milliseconds; the video app is
    // given read and write access to it through the FileProvider URI.
    File outputFile = new File(cacheDir, System.currentTimeMillis() + ".webp");
    Uri outputUri = FileProvider.getUriForFile(this,
            "com.renrevan.lovestickerswautilshappylove.fileprovider", outputFile);
    grantUriPermission("com.renrevan.video",
            outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    try {
      // The video app's answer arrives as request 4 and is handled by addUrisFromIntent.
      startActivityForResult(intent, 4);
    } catch (ActivityNotFoundException e) {
      ToastUtils.showToast(this, R.string.activity_not_found,
              Toast.LENGTH_LONG);
    }
  }

  private void postRefresh() {
    // loadPackItems reads the gallery on a worker thread, and the grid refresh is handed to the
    // handler. RecyclerView adapters must be notified on the main thread. The refresh arrives 100
    // ms later.
    handler.sendEmptyMessageDelayed(1002, 100);
  }

  /**
   * Called only for newly created packs. It sends the pack's id, the provider authority and the
   * name to the external sticker app. Its result arrives as request 1, and onActivityResult then
   * finishes the activity; if no app handles the action, only a toast appears.
   */
  public void enableStickerPack(StickerPack pack) {
    Intent intent = new Intent();
    intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
    intent.putExtra("sticker_pack_id",
            pack.getIdentifier(this));
    intent.putExtra("sticker_pack_authority",
            "com.renrevan.lovestickerswautilshappylove.provider");
    intent.putExtra("sticker_pack_name", pack.getName(this));
    try {
      startActivityForResult(intent, 1);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, R.string.need_install_whatsapp, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Called after a tap's add or remove has been handled, with the holder's adapter position and
   * item id.
   */
  public interface OnItemClickListener {
    void onItemClick(RecyclerView parent, View view, int position, long id);
  }

  /**
   * On each load, a GIF or WebP drawable with more than one frame counts as animated; any other
   * drawable counts as static. Returning false in both callbacks lets Glide go on and set the
   * drawable or the error.
   */
  class GlideAnimationListener implements RequestListener<Drawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model,
                                Target<Drawable> target, boolean isFirstResource) {
      return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model,
                                   Target<Drawable> target, DataSource dataSource,
                                   boolean isFirstResource) {
      boolean animated = false;
      if (resource instanceof GifDrawable) {
        GifDrawable gifDrawable = (GifDrawable) resource;
        animated = gifDrawable.getFrameCount() > 1;
      } else if (resource instanceof WebpDrawable) {
        WebpDrawable webpDrawable = (WebpDrawable) resource;
        animated = webpDrawable.getFrameCount() > 1;
      }
      // dim items that cannot be mixed with the current selection
      resource.setAlpha(!selectedStickers.isEmpty() && animated != animatedSelection ? 32 : 255);

      return false;
    }
  }

  class MediaGridAdapter extends RecyclerView.Adapter {

    OnItemClickListener clickListener;

    MediaGridAdapter(OnItemClickListener listener) {
      clickListener = listener;
    }

    @Override
    public int getItemCount() {
      // A null list yields zero cells, picker cell included.
      if (allStickers == null) {
        return 0;
      }
      return hasKitKat ? allStickers.size() + 1 : allStickers.size();
    }

    @Override
    public long getItemId(int position) {
      return !hasKitKat ? super.getItemId(position) :
              position == 0 ? -1 : position == 1 ? -2 : super.getItemId(position - 2);
    }

    @Override
    public int getItemViewType(int position) {
      // On API 19+, position 0 is type 1, the picker cell, and every other position is type 0.
      return !hasKitKat ? 0 : position == 0 ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      final ImageView imageView = (ImageView) holder.itemView;
      int itemViewType = getItemViewType(position);
      // The picker cell gets its own click listener. Sticker cells get theirs from bindClick on
      // every bind, which replaces the one set before on a recycled view.
      if (itemViewType == 1) {
        imageView.setImageResource(R.drawable.ic_document);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageAlpha(255);
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openImagePicker();
          }
        });
      } else if (itemViewType == 2) {
        imageView.setImageResource(R.drawable.ic_edit);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        if (animatedSelection == true || selectedStickers.isEmpty()) {
          imageView.setImageAlpha(255);
        } else {
          imageView.setImageAlpha(64);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            openAddMenu();
          }
        });
      } else {
        // Sticker cells are offset by one for the picker cell; the GlideAnimationListener sets the
        // drawable's alpha once the image is loaded.
        StickerImage sticker = allStickers.get(position - 1);
        StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
        stickerViewHolder.bindClick(imageView, clickListener, true);
        if (itemViewType == 3) {
          Glide.with(PackEditActivity.this)
                  .load(sticker.getUri())
                  .listener(new GlideAnimationListener())
                  .into((ImageView) holder.itemView);
        } else {
          Glide.with(PackEditActivity.this)
                  .load(sticker.getUri())
                  .listener(new GlideAnimationListener())
                  .into((ImageView) holder.itemView);
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Every view type uses the same view and holder class, so the StickerViewHolder cast above
      // holds for every cell.
      CSImageView imageView = new CSImageView(PackEditActivity.this);
      return new StickerViewHolder(imageView);
    }
  }

  class StickerViewHolder extends RecyclerView.ViewHolder {

    public StickerViewHolder(View itemView) {
      super(itemView);
      int padding = itemView.getResources().getDimensionPixelSize(R.dimen.sticker_item_padding);
      itemView.setPadding(padding, padding, padding, padding);
    }

    /**
     * selected is true for grid cells, where a tap adds allStickers.get(position - 1), and false
     * for strip cells, where a tap removes the item at the position. An index exception, for
     * example from a list changed since the holder was bound, is logged as an event instead of
     * crashing.
     */
    public void bindClick(ImageView imageView, final OnItemClickListener listener, final boolean selected) {
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          if (selected) {
            try {
              addToSelected(allStickers.get(
                      StickerViewHolder.this.getAdapterPosition() - 1)); // -1 because of header
            } catch (IndexOutOfBoundsException e) {
              StickerShare.logEvent(PackEditActivity.this, "AddOrRemoveException", "addToSelectedList", e.getClass().getName());
            }
          } else {
            int position = StickerViewHolder.this.getAdapterPosition();
            try {
              removeFromSelected(position);
            } catch (IndexOutOfBoundsException e) {
              StickerShare.logEvent(PackEditActivity.this, "RemoveException", "removeFromSelectedList", e.getClass().getName());
            }
          }

          if (listener != null) {
            listener.onItemClick((RecyclerView) v.getParent(),
                    v, StickerViewHolder.this.getAdapterPosition(), StickerViewHolder.this.getItemId());
          }
        }
      });
    }
  }

  private class SelectedStickersAdapter extends RecyclerView.Adapter {

    OnItemClickListener clickListener;

    SelectedStickersAdapter(OnItemClickListener listener) {
      clickListener = listener;
    }

    @Override
    public int getItemCount() {
      return selectedStickers.size();
    }

    /**
     * Stable ids come from the URI hash; when that fails, for example on a null URI, the exception
     * is printed and a fallback id is returned.
     */
    @Override
    public long getItemId(int position) {
      long id = -1;
      try {
        id = selectedStickers.get(position).getUri().hashCode();
      } catch (Exception e) {
        e.printStackTrace();
        id = (long) Math.random();
      }
      return id;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      ImageView imageView = (ImageView) holder.itemView;
      StickerImage sticker = selectedStickers.get(position);
      StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
      stickerViewHolder.bindClick(imageView, clickListener, false);
      // URIs containing "lsticker" skip both Glide caches, so each bind reads the file again
      // instead of a cached copy.
      if (sticker.getUri() != null && sticker.getUri().toString().contains("lsticker")) {
        Glide.with(PackEditActivity.this)
                .load(sticker.getUri())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
      } else {
        Glide.with(PackEditActivity.this)
                .load(sticker.getUri())
                .into(imageView);
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      CSImageView imageView = new CSImageView(PackEditActivity.this);
      imageView.setOrientation(LinearLayout.VERTICAL);
      return new StickerViewHolder(imageView);
    }
  }

  /**
   * The saveTask check ignores repeated taps while a save runs. An empty selection is rejected
   * with a toast. A missing "folder" extra makes SavePackTask create a new pack. The diff is taken
   * once here, so edits after this point don't change what is saved.
   */
  public void savePack() {
    if (saveTask != null) {
      return;
    }
    if (selectedStickers.size() == 0) {
      ToastUtils.showToast(this, R.string.too_few_stickers_selected, Toast.LENGTH_SHORT);
      return;
    }
    progressOverlay.setVisibility(View.VISIBLE);
    Pair<ArrayList<Uri>, ArrayList<Uri>> uris = getSelectionDiff();
    saveTask = new SavePackTask(getApplication(), getIntent().getStringExtra("folder"),
            nameInput.getText().toString(), authorInput.getText().toString(), uris.first, uris.second);
    saveTask.execute();
    StickerShare.logEvent(PackEditActivity.this, "s48", "waedit", nameInput.getText().toString());
  }

  class SavePackTask extends AsyncTask<Void, Void, StickerPack> {

    String folderPath;
    String packName;
    String packAuthor;
    ArrayList<Uri> addedUris;
    ArrayList<Uri> removedUris;

    public SavePackTask(Application application, String packDir, String name, String author,
                        ArrayList<Uri> addedUris, ArrayList<Uri> removedUris) {
      folderPath = packDir;
      packName = name;
      packAuthor = author;
      this.addedUris = addedUris;
      this.removedUris = removedUris;
    }

    @Override
    protected StickerPack doInBackground(Void... voids) {
      File destDir = null;
      if (TextUtils.isEmpty(folderPath)) {
        File parentDir = new File(getFilesDir(), "Stickers");
        parentDir.mkdirs();
        int index = StickerPackLoader.getNextPackIndex(PackEditActivity.this);
        destDir = new File(parentDir, Integer.toString(index));
        destDir.mkdirs();
        StickerPackLoader.setPackIndex(PackEditActivity.this, index + 1);
      } else {
        destDir = new File(folderPath);
      }
      StickerPack.writeInfo(destDir, packName, packAuthor);

      // A failed copy removes the copies this save made and returns null, which reports the
      // failure and leaves the pack's stickers as they were.
      ArrayList<File> copied = new ArrayList<>();
      for (int i = 0; i < addedUris.size(); i++) {
        Uri sourceUri = addedUris.get(i);
        InputStream in = null;
        FileOutputStream out = null;
        boolean failed = false;
        try {
          in = getContentResolver().openInputStream(sourceUri);
          // Every copy gets a random UUID name with a .png suffix, whatever the source format. The
          // file is recorded before the stream opens, so a partly written file is also removed on
          // failure.
          File destFile = new File(destDir, UUID.randomUUID() + ".png");
          copied.add(destFile);
          out = new FileOutputStream(destFile);
          MediaFileUtils.copyStream(in, out);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
          failed = true;
        } catch (IOException e) {
          e.printStackTrace();
          failed = true;
        } finally {
          // Both streams are closed in all cases; close errors are only printed.
          if (out != null) {
            try {
              out.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
          if (in != null) {
            try {
              in.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
        if (failed) {
          for (File file : copied) {
            file.delete();
          }
          return null;
        }
      }

      // Removed URIs come from Uri.fromFile in LoadPackTask, so getPath is a file path. Deletion
      // happens only after every copy succeeded, and its result is not checked.
      for (Uri sourceUri : removedUris) {
        new File(sourceUri.getPath()).delete();
      }

      // The returned pack is built from the folder after all changes.
      return new StickerPack(destDir);
    }

    @Override
    protected void onPostExecute(StickerPack stickerPack) {
      super.onPostExecute(stickerPack);
      progressOverlay.setVisibility(View.GONE);
      if (stickerPack == null) {
        Toast.makeText(getApplicationContext(), TextUtils.isEmpty(folderPath) ?
                R.string.failed_create_sticker_pack : R.string.failed_update_sticker_pack, Toast.LENGTH_LONG).show();
      } else {
        if (TextUtils.isEmpty(folderPath)) {
          enableStickerPack(stickerPack);
        } else {
          Toast.makeText(getApplicationContext(), R.string.sticker_pack_updated, Toast.LENGTH_SHORT).show();
          if (openedFromPacks) {
            Intent intent = new Intent(PackEditActivity.this, PacksActivity.class);
            startActivity(intent);
          }
          finish();
        }
      }
      saveTask = null;
    }
  }

  /**
   * True only when the package is found and its application is enabled; a missing package yields
   * false.
   */
  private boolean isVideoAppInstalled() {
    boolean installed = false;
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo("com.renrevan.video", 0);
      if (packageInfo != null) {
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (applicationInfo != null && applicationInfo.enabled) {
          installed = true;
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // the video app is not installed
    }
    return installed;
  }

  public void openAddMenu() {
    // Video input is offered only when the selection is empty or already animated; otherwise the
    // mixing dialog is shown.
    if (selectedStickers.isEmpty() || animatedSelection) {
      if (isVideoAppInstalled()) {
        Intent selectIntent = new Intent(Intent.ACTION_PICK);
        selectIntent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "video/*");
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        File tmpFile = new File(getExternalCacheDir(), "capture.mp4");
        // Deleting an old capture first matters because handleVideoResult treats an existing
        // capture.mp4 as the result when the camera returns no data.
        tmpFile.delete();
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                this, "com.renrevan.lovestickerswautilshappylove.fileprovider", tmpFile));

        // The chooser pairs a gallery video pick with a camera capture, and both return as request
        // 3. Without the video app installed, its store listing opens instead.
        Intent chooserIntent = Intent.createChooser(selectIntent, getString(R.string.select_video));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{captureIntent});
        startActivityForResult(chooserIntent, 3);
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.renrevan.video"));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
        try {
          startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
      }
    } else {
      MessageDialog messageDialog;
      messageDialog = MessageDialog.newInstance(R.string.cannot_add_animated_to_non_animated);
      messageDialog.show(getSupportFragmentManager(), "dialog");
    }
  }

  @TargetApi(19)
  private void openImagePicker() {
    // Allows several images at once; they come back as ClipData under request 2, which
    // addUrisFromIntent reads.
    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
    try {
      startActivityForResult(intent, 2);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
    }
  }

  class LoadPackTask extends AsyncTask<Void, Void, StickerPack> {

    File folder;
    ArrayList<Uri> initialUris;
    boolean isAnimated;

    LoadPackTask(File folder, ArrayList<Uri> initialUris) {
      this.folder = folder;
      this.initialUris = initialUris;
    }

    @Override
    public StickerPack doInBackground(Void... params) {
      StickerPack pack = folder != null ? new StickerPack(folder) : null;
      if (pack != null) {
        isAnimated = pack.isAllAnimated(PackEditActivity.this);
      }
      if (initialUris != null) {
        boolean animated = true;
        for (int i = 0; i < initialUris.size(); i++) {
          if (!StickerConverter.isAnimatedUri(PackEditActivity.this, initialUris.get(i))) {
            animated = false;
            break;
          }
        }
        if (pack != null) {
          isAnimated &= animated;
        } else {
          isAnimated = animated;
        }
      }
      return pack;
    }

    @Override
    public void onPostExecute(StickerPack pack) {
      // The selection is rebuilt from the pack's files as file URIs, and originals are copied
      // before the initial URIs are appended, so those URIs show up as additions in the diff.
      selectedStickers.clear();
      if (pack != null && !pack.isEmpty()) {
        for (File file : pack.files) {
          StickerImage stickerImage = new StickerImage();
          stickerImage.setUri(Uri.fromFile(file));
          selectedStickers.add(stickerImage);
        }
      }
      animatedSelection = isAnimated;
      originalStickers.clear();
      originalStickers.addAll(selectedStickers);
      if (initialUris != null) {
        ArrayList<StickerImage> images = new ArrayList<>();
        for (int i = 0; i < initialUris.size(); i++) {
          StickerImage image = new StickerImage();
          image.setUri(initialUris.get(i));
          images.add(image);
        }
        selectedStickers.addAll(images);
      }
      selectedAdapter.notifyDataSetChanged();

      selectedEmptyText.setVisibility(selectedAdapter.getItemCount()
              == 0 ? View.VISIBLE : View.GONE);

      if (selectedStickers.size() > 0) {
        selectedCounter.setVisibility(View.VISIBLE);
        selectedCounter.setText(getString(R.string.selected_counter,
                selectedStickers.size(), 30));
      }
      // An existing pack keeps its stored name and author, with a null author becoming "". A new
      // pack gets a default name from the next pack index, formatted for the default locale, for
      // example 1200 as "1,200" in an English locale.
      if (pack != null) {
        originalName = pack.getName(getBaseContext());
        if (pack.author == null) {
          pack.author = "";
        }
        originalAuthor = pack.author;
      } else {
        int number = StickerPackLoader.getNextPackIndex(getBaseContext());
        originalName = getString(R.string.sticker_pack_name, NumberFormat.getInstance().format(number));
      }
      nameInput.setText(originalName);
      authorInput.setText(originalAuthor);
      ActionBar actionBar = PackEditActivity.this.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setSubtitle(getResources().getQuantityString(R.plurals.stickers_count,
                selectedAdapter.getItemCount(), selectedAdapter.getItemCount()));
      }
      // Clearing loadTask allows adding again, and the grid rebinds so its dimming follows the
      // loaded animatedSelection.
      loadTask = null;
      mediaGridAdapter.notifyDataSetChanged();
    }
  }

  private void setupAdContainer() {
    adContainer = findViewById(R.id.ad_view_container);

    // Load once the container has been laid out
    adContainer.post(new Runnable() {
      @Override
      public void run() {
        loadAd();
      }
    });
  }

  @Override
  protected void onDestroy() {
    // adView is still null if the activity is destroyed before the posted loadAd has run.
    if (adView != null) {
      adView.destroy();
    }
    super.onDestroy();
  }

  /**
   * Determine the adaptive ad size based on available screen width.
   */
  protected AdSize createAdSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // Converts pixels to density-independent width, truncated. Example: 1080 px at density 3.0
    // gives 360.
    int adWidth = (int) (widthPixels / density);

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  protected void loadAd() {
    // Set up ad
    adView = new AdView(this);
    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

    // Place AdView in the view
    adContainer.removeAllViews();
    adContainer.addView(adView);

    AdSize adSize = createAdSize();
    adView.setAdSize(adSize);

    // Start loading the ad
    AdRequest adRequest = new AdRequest.Builder()
            .build();

    adView.loadAd(adRequest);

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
