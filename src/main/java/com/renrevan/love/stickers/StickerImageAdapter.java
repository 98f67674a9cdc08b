/*
 * Displays every sticker of one pack in a RecyclerView grid and shares the tapped sticker. For
 * default packs, when asset stickers are not in use, images are rendered on demand.
 * onBindViewHolder checks for the cached file. If it is missing, it starts a StickerImageLoadTask,
 * which waits for the disk cache that StickerImageCacheInitTask opens, builds a GreetingCard,
 * renders and stores it as WebP, then rebinds the item so Glide loads the file. Other packs load
 * straight from the sticker content URI. cacheLock and cacheInitializing order the load tasks
 * after the cache opening, and loadingTasks lets pending loads be cancelled.
 */
package com.renrevan.love.stickers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.core.TemplatePreviewAdapter;
import com.renrevan.love.stickers.decode.TextStickerRenderer;
import com.renrevan.love.greeting.GreetingCard;
import com.renrevan.love.greeting.GreetingFactory;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.love.sticker.cache.DiskCache;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Shows all stickers from a specified {@link StickerPack}.
 */
public class StickerImageAdapter extends RecyclerView.Adapter<StickerImageViewHolder> {

  /**
   * Guards diskCache and cacheInitializing; load tasks wait on it until the init task has finished
   * and called notifyAll.
   */
  private final Object cacheLock = new Object();
  private final StickerPack stickerPack;
  private final int maxCount;
  private final LayoutInflater layoutInflater;
  private final int placeholderResId;
  private TextStickerRenderer cardRenderer;
  private Context context;
  private DiskCache diskCache;
  private File cacheDir;
  /**
   * Stays true until StickerImageCacheInitTask finishes, and is cleared even when opening the
   * cache fails, so awaitSnapshot never waits past that point.
   */
  private boolean cacheInitializing = true;
  /**
   * Only touched from the main thread: tasks are added in loadImage and removed in onPostExecute
   * or onCancelled.
   */
  private Set<StickerImageLoadTask> loadingTasks;

  StickerImageAdapter(Context context, LayoutInflater layoutInflater, int placeholderResId, int imageSize, int imagePadding, StickerPack stickerPack) {
    this.context = context;
    this.maxCount = 0;
    this.layoutInflater = layoutInflater;
    this.placeholderResId = placeholderResId;
    this.stickerPack = stickerPack;

    cacheDir = TemplatePreviewAdapter.cacheFile(context, "h_thmius");
    cardRenderer = new TextStickerRenderer();
    loadingTasks = new HashSet<>();
    // Opening runs off the main thread. Items bound before it completes still start load tasks,
    // which block in awaitSnapshot until it is done.
    new StickerImageCacheInitTask().execute(cacheDir);
  }

  /**
   * Key for one sticker of a pack, e.g. pack "p1" with image "a.webp" gives "p1_a.webp";
   * StickerPackListAdapter builds keys the same way.
   */
  public static String buildCacheKey(String packId, String imageId) {
    return packId + "_" + imageId;
  }

  /**
   * cancel(false) does not interrupt a running doInBackground; each cancelled task later gets
   * onCancelled instead of onPostExecute, which removes it from loadingTasks.
   */
  public void cancelLoadingTasks() {
    if (loadingTasks != null) {
      for (StickerImageLoadTask task : loadingTasks) {
        task.cancel(false);
      }
    }
  }

  /**
   * The position goes to the task so onPostExecute can compare it with the tag set in
   * onBindViewHolder. If creating or starting the task throws, the exception is printed and the
   * view keeps its placeholder.
   */
  public void loadImage(ImageView stickerPreview, StickerPack pack, Sticker sticker, int position) {
    try {
      final StickerImageLoadTask task = new StickerImageLoadTask(stickerPreview, position);
      loadingTasks.add(task);
      task.execute(pack, sticker);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBindViewHolder(StickerImageViewHolder holder, final int position) {
    // placeholderResId is passed to setImageResource, so it must be a drawable id. It acts as a
    // placeholder and clears the recycled holder's old image.
    holder.previewImage.setImageResource(placeholderResId);

    // Default content URI for the sticker; it is replaced below by the cached file's URI when a
    // rendered copy exists.
    Uri uri = StickerPackLoader.buildStickerUri(stickerPack.identifier, stickerPack.getStickers().get(position).imageFile);

    if (stickerPack.defaultPack && !StickerPackListActivity.useAssetStickers()) {
      // Looks for the cache entry's file (the key with DiskCache's value index 0) directly in the
      // cache directory. When it is absent, the sticker is rendered in the background.
      String filePath = cacheDir + "/" + buildCacheKey(stickerPack.identifier, stickerPack.getStickers().get(position).imageFile) + ".0";
      File cacheFile = new File(filePath);
      if (!cacheFile.exists()) {
        // The tag records which position this view was bound for, so the task's result is only
        // applied if the view has not been recycled for another position.
        holder.previewImage.setTag(R.string.action_rate, position);
        loadImage(holder.previewImage, stickerPack, stickerPack.getStickers().get(position), position);
      } else {
        // StickerShare.getFileUri turns the cached file into the URI used both by Glide and by the
        // share intent below.
        uri = StickerShare.getFileUri(context, cacheFile);
        Glide.with(StickerPackDetailsActivity.activityContext)
            .load(uri)
            .into(holder.previewImage);
      }
    } else {
      Glide.with(StickerPackDetailsActivity.activityContext)
          .load(uri)
          .into(holder.previewImage);
    }

    // The share uses the URI chosen at bind time; a finished render rebinds the item with its
    // cached file.
    final Uri finalUri = uri;
    holder.previewImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/*");
        // Grants the chosen app temporary read access to the content URI; without it the receiver
        // could not open this app's file.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, finalUri);
        StickerPackDetailsActivity.activityContext.startActivity(Intent.createChooser(share, StickerPackDetailsActivity.activityContext.getString(R.string.send_dialog_title)));
      }
    });
  }

  @Override
  public StickerImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // With attachToRoot false, the parent still supplies layout params while RecyclerView attaches
    // the view itself.
    View itemView = layoutInflater.inflate(R.layout.fb_sticker_image_item, viewGroup, false);
    return new StickerImageViewHolder(itemView);
  }

  @Override
  public int getItemCount() {
    int totalCount = stickerPack.getStickers().size();

    // maxCount is set to 0 in the constructor, so the full sticker count is returned; a positive
    // cap would apply, e.g. 30 stickers with maxCount 12 gives 12.
    return maxCount > 0 ? Math.min(totalCount, maxCount) : totalCount;
  }

  /**
   * Opens the DiskCache in cacheDir on a background thread, creating the directory first when it
   * is missing.
   */
  class StickerImageCacheInitTask extends AsyncTask<File, Void, Void> {
    @Override
    protected Void doInBackground(File... params) {
      synchronized (cacheLock) {
        final File cacheDir = params[0];
        try {
          if (!cacheDir.exists()) {
            cacheDir.mkdirs();
          }
          // If open throws, diskCache stays null; awaitSnapshot then returns null and load tasks
          // finish with no file.
          diskCache = DiskCache.open(cacheDir, 10, 1, 1024 * 1024 * 10);
        } catch (IOException e) {
          e.printStackTrace();
        }
        // Cleared and broadcast after a failure too, so tasks blocked in awaitSnapshot wake up.
        cacheInitializing = false;
        cacheLock.notifyAll();
      }
      return null;
    }
  }

  /**
   * Renders one missing sticker into the disk cache off the main thread and rebinds its item when
   * done; position and imageView link the result back to the bound view.
   */
  class StickerImageLoadTask extends AsyncTask<Object, Void, File> {

    private int position;

    private StickerPack stickerPack;
    private Sticker sticker;
    private ImageView imageView;

    StickerImageLoadTask(ImageView imageView, int position) {
      this.imageView = imageView;
      this.position = position;
    }

    /**
     * Renders the card to a bitmap and writes it as WebP into the entry's value 0 file. The edit
     * is committed only when the last compress call returned true, and an IOException aborts it. A
     * null card or a null editor leaves the cache unchanged.
     */
    public void writeStickerImage(String cacheKey, GreetingCard card) {
      synchronized (diskCache) {
        if (diskCache == null) return;
        if (card == null) return;

        DiskCache.Editor editor = null;
        try {
          editor = diskCache.edit(cacheKey);
          if (editor == null) return;

          Bitmap bitmap = cardRenderer.render(context, card);
          File cacheFile = editor.getFile(0);

          int quality = 90;

          FileOutputStream out = new FileOutputStream(cacheFile);
          boolean success = bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);

          // Lower the quality step by step until the file is at most 100 KB
          if (out.getChannel().size() > 100 * 1024) {
            // The limit is 100 * 1024 = 102,400 bytes. A 130 KB encode at 90 is redone at 85, then
            // at 80 if still too large, and so on. Once quality drops to 5 the loop stops and that
            // encode is kept even if it is still larger.
            while (out.getChannel().size() > 100 * 1024 && quality >= 10) {
              out.close();
              // A new FileOutputStream truncates the file, so each pass replaces the previous
              // encode instead of appending to it.
              out = new FileOutputStream(cacheFile);
              quality -= 5;
              success = bitmap.compress(Bitmap.CompressFormat.WEBP, quality, out);
            }
          }

          out.flush();
          out.close();
          if (success) {
            editor.commit();
          } else {
            editor.abort();
          }
        } catch (IOException e) {
          e.printStackTrace();
          if (editor != null) {
            editor.abort();
          }
        }
      }
    }

    /**
     * Looks up the cache, renders on a miss, then reads the entry back. It returns the committed
     * entry's file, or null when the cache could not be opened, the write was aborted or any
     * exception was thrown.
     */
    @Override
    protected File doInBackground(Object... params) {
      stickerPack = (StickerPack) params[0];
      sticker = (Sticker) params[1];
      try {
        String key = StickerImageAdapter.buildCacheKey(stickerPack.identifier, sticker.imageFile);
        DiskCache.Snapshot snapshot = awaitSnapshot(key);
        if (snapshot == null) {
          GreetingCard card = GreetingFactory.createCard(context, sticker.imageFile, stickerPack.identifier);
          writeStickerImage(key, card);
          // This second lookup only finds an entry if writeStickerImage committed one.
          snapshot = awaitSnapshot(key);
        }

        if (snapshot != null) {
          return snapshot.getFile(0);
        }
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }

      return null;
    }

    /**
     * Blocks the background thread until cache initialisation ends. An interrupt is printed and
     * the loop checks cacheInitializing again, so the wait resumes.
     */
    public DiskCache.Snapshot awaitSnapshot(String cacheKey) throws IOException {
      synchronized (cacheLock) {
        while (cacheInitializing) {
          try {
            cacheLock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        if (diskCache == null) return null;

        return diskCache.get(cacheKey);
      }
    }

    @Override
    protected void onPostExecute(File bitmapFile) {
      super.onPostExecute(bitmapFile);
      if (bitmapFile == null) {
        try {
          Bundle bundle = new Bundle();
          bundle.putString("exception", "onPostExecute bitmapFile is null");
        } catch (Exception e) {
          e.printStackTrace();
        }
        loadingTasks.remove(this);
        return;
      }
      // Only rebind the item, which shows and shares the cached card, if the view still belongs
      // to the same position.
      // context is cast to Activity, so this adapter must be created with an Activity. The rebind
      // is skipped once that activity is destroyed, because Glide refuses to start loads for a
      // destroyed activity.
      if (imageView != null && imageView.getTag(R.string.action_rate) != null &&
          position == Integer.parseInt(imageView.getTag(R.string.action_rate).toString()) &&
          !TemplatePreviewAdapter.isActivityDestroyed((Activity) context)) {
        // Rebinding runs onBindViewHolder again, which now finds the cached file and loads it with
        // Glide.
        notifyItemChanged(position);
      }

      loadingTasks.remove(this);
    }

    /**
     * Runs instead of onPostExecute after cancelLoadingTasks, so a cancelled load never rebinds
     * its item.
     */
    @Override
    protected void onCancelled(File bitmapFile) {
      loadingTasks.remove(this);
    }
  }
}
