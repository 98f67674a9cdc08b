/*
 * Lists sticker packs, each row with a title, four sticker previews, an add button and an
 * animated-pack indicator. Tapping a row opens the pack's details, and the add button reports to
 * OnAddClickListener. For default packs, when asset stickers are not in use, each preview comes
 * from its own StickerPackImageLoadTask. That task waits for the DiskCache opened by
 * StickerPackCacheInitTask, renders missing stickers from GreetingCards as WebP and sets the file
 * URI on its slot. cacheLock and cacheInitializing order loads after the cache opening, and
 * loadingTasks lets cancelLoadingTasks stop pending loads. Other packs load their first four
 * sticker URIs through Glide.
 */
package com.renrevan.love.stickers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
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
import java.util.List;
import java.util.Set;

/**
 * Adapter for a list of sticker packs. Shows preview images, add button and animation indicator.
 */
public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackViewHolder> {

  /**
   * Called only for packs that are not yet enabled, since bindAddButton sets a click listener only
   * in that case.
   */
  public interface OnAddClickListener {
    /**
     * The add button for the specified sticker pack has been clicked.
     */
    void onAddClick(StickerPack stickerPack);
  }

  /**
   * Guards diskCache and cacheInitializing between the init task and the load tasks.
   */
  private final Object cacheLock = new Object();
  private final OnAddClickListener listener;
  /**
   * Not final because setPacks replaces it.
   */
  private List<StickerPack> packs;
  private Context context;
  private TextStickerRenderer cardRenderer;

  private DiskCache diskCache;
  /**
   * Cleared even when opening the cache fails, so load tasks waiting in awaitSnapshot never block
   * for good.
   */
  private boolean cacheInitializing = true;

  private Set<StickerPackImageLoadTask> loadingTasks;

  /**
   * The cache is opened asynchronously, so rows bound right after construction start load tasks
   * that wait in awaitSnapshot.
   */
  public StickerPackListAdapter(Context context, List<StickerPack> packs, OnAddClickListener listener) {
    this.context = context;
    this.packs = packs;
    this.listener = listener;
    cardRenderer = new TextStickerRenderer();
    loadingTasks = new HashSet<>();

    // Passes the same directory name as StickerImageAdapter and builds keys the same way, so both
    // adapters look up stickers under the same keys.
    File cacheDir = TemplatePreviewAdapter.cacheFile(context, "h_thmius");
    new StickerPackCacheInitTask().execute(cacheDir);
  }

  /**
   * e.g. pack "p1" and image "a.webp" give "p1_a.webp".
   */
  public static String buildCacheKey(String packId, String imageId) {
    return packId + "_" + imageId;
  }

  /**
   * An enabled pack shows the added icon with no click handling and no background. Otherwise the
   * add icon forwards clicks to the listener and gets the theme's selectableItemBackground as
   * touch feedback. Both branches reset click state and background because holders are recycled
   * between enabled and disabled packs.
   */
  private void bindAddButton(ImageView addButton, final StickerPack pack) {
    if (pack.isEnabled()) {
      addButton.setImageResource(R.drawable.sticker_3rdparty_added);
      addButton.setClickable(false);
      addButton.setOnClickListener(null);
      setBackgroundCompat(addButton, null);
    } else {
      addButton.setImageResource(R.drawable.sticker_3rdparty_add);
      addButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          listener.onAddClick(pack);
        }
      });
      TypedValue typedValue = new TypedValue();
      Resources.Theme theme = addButton.getContext().getTheme();
      // resolveRefs is true, so typedValue.resourceId ends at the drawable resource rather than at
      // another attribute reference.
      theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
      addButton.setBackgroundResource(typedValue.resourceId);
    }
  }

  /**
   * setBackground exists from API 16 (JELLY_BEAN); older versions use the deprecated
   * setBackgroundDrawable, which sets the same background.
   */
  @SuppressWarnings("deprecation")
  private void setBackgroundCompat(View view, Drawable backgroundDrawable) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      view.setBackground(backgroundDrawable);
    } else {
      view.setBackgroundDrawable(backgroundDrawable);
    }
  }

  /**
   * cancel(false) lets a running doInBackground finish; the task then gets onCancelled instead of
   * onPostExecute and leaves loadingTasks there.
   */
  public void cancelLoadingTasks() {
    if (loadingTasks != null) {
      for (StickerPackImageLoadTask task : loadingTasks) {
        task.cancel(false);
      }
    }
  }

  /**
   * The task is added to loadingTasks so cancelLoadingTasks can reach it. Adding here and removing
   * in onPostExecute or onCancelled all happen on the main thread.
   */
  public void loadImage(ImageView stickerPreview, StickerPack pack, Sticker sticker, int position) {
    try {
      final StickerPackImageLoadTask task = new StickerPackImageLoadTask(stickerPreview, position);
      loadingTasks.add(task);
      task.execute(pack, sticker);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onBindViewHolder(StickerPackViewHolder holder, int position) {
    final StickerPack pack = packs.get(position);
    holder.titleView.setText(pack.name);
    // The whole pack goes into the intent as the "sticker_pack" extra, so StickerPack has to be a
    // type an Intent can carry.
    holder.rootView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final Intent intent = new Intent(v.getContext(), StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", pack);
        v.getContext().startActivity(intent);
      }
    });

    // Each pack needs at least four stickers: both branches read indexes 0 to 3, and get(3) throws
    // on a shorter list.
    if (pack.defaultPack && !StickerPackListActivity.useAssetStickers()) {
      // Each slot is tagged with the row's position and its task carries the same position, so
      // onPostExecute drops a result once the row has been rebound to another pack.
      holder.packImage1.setTag(R.string.action_rate, position);
      loadImage(holder.packImage1, pack, pack.getStickers().get(0), position);
      holder.packImage2.setTag(R.string.action_rate, position);
      loadImage(holder.packImage2, pack, pack.getStickers().get(1), position);
      holder.packImage3.setTag(R.string.action_rate, position);
      loadImage(holder.packImage3, pack, pack.getStickers().get(2), position);
      holder.packImage4.setTag(R.string.action_rate, position);
      loadImage(holder.packImage4, pack, pack.getStickers().get(3), position);
    } else {
      // Asset stickers are loaded through the content URIs built by StickerPackLoader.
      Glide.with(context)
          .load(StickerPackLoader.buildStickerUri(pack.identifier, pack.getStickers().get(0).imageFile))
          .into(holder.packImage1);
      Glide.with(context)
          .load(StickerPackLoader.buildStickerUri(pack.identifier, pack.getStickers().get(1).imageFile))
          .into(holder.packImage2);
      Glide.with(context)
          .load(StickerPackLoader.buildStickerUri(pack.identifier, pack.getStickers().get(2).imageFile))
          .into(holder.packImage3);
      Glide.with(context)
          .load(StickerPackLoader.buildStickerUri(pack.identifier, pack.getStickers().get(3).imageFile))
          .into(holder.packImage4);
    }

    bindAddButton(holder.addButton, pack);
    holder.animationIndicator.setVisibility(pack.animatedStickerPack ? View.VISIBLE : View.GONE);
  }

  @Override
  public StickerPackViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // With attachToRoot false, the parent still supplies layout params while RecyclerView attaches
    // the view itself.
    final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fb_sticker_packs_list_item, viewGroup, false);
    return new StickerPackViewHolder(itemView);
  }

  /**
   * Only swaps the list reference; RecyclerView shows the new rows after one of the adapter's
   * notify methods is called.
   */
  public void setPacks(List<StickerPack> packs) {
    this.packs = packs;
  }

  @Override
  public int getItemCount() {
    return packs.size();
  }

  /**
   * Opens the DiskCache on a background thread, creating the directory if needed. A failed open
   * leaves diskCache null, and in either case the flag is cleared and waiters are woken.
   */
  class StickerPackCacheInitTask extends AsyncTask<File, Void, Void> {
    @Override
    protected Void doInBackground(File... params) {
      synchronized (cacheLock) {
        final File cacheDir = params[0];
        try {
          if (!cacheDir.exists()) {
            cacheDir.mkdirs();
          }
          diskCache = DiskCache.open(cacheDir, 10, 1, 1024 * 1024 * 10);
        } catch (IOException e) {
          e.printStackTrace();
        }
        cacheInitializing = false;
        cacheLock.notifyAll();
      }
      return null;
    }
  }

  /**
   * Produces one preview slot's image. It finds the sticker in the cache, or renders and stores
   * it, then sets the file URI on the ImageView if the slot still shows the same row.
   */
  class StickerPackImageLoadTask extends AsyncTask<Object, Void, File> {

    private int position;

    private StickerPack stickerPack;
    private Sticker sticker;
    private ImageView imageView;

    StickerPackImageLoadTask(ImageView imageView, int position) {
      this.imageView = imageView;
      this.position = position;
    }

    /**
     * Writes the rendered card as WebP into value 0 of the entry. It commits only when the final
     * compress call succeeded and aborts on IOException. A null card or a null editor writes
     * nothing.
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
            // Qualities tried: 90 first, then 85, 80 and so on down to 5. That is at most 17
            // re-encodes, because the loop stops once quality falls below 10.
            while (out.getChannel().size() > 100 * 1024 && quality >= 10) {
              out.close();
              // A new FileOutputStream truncates the file, so each pass replaces the previous
              // encode.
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
     * Returns the cached file of value 0, or null when the cache is unavailable, the write was
     * aborted or any exception was thrown.
     */
    @Override
    protected File doInBackground(Object... params) {
      stickerPack = (StickerPack) params[0];
      sticker = (Sticker) params[1];
      try {
        String key = StickerPackListAdapter.buildCacheKey(stickerPack.identifier, sticker.imageFile);
        DiskCache.Snapshot snapshot = awaitSnapshot(key);
        if (snapshot == null) {
          GreetingCard card = GreetingFactory.createCard(context, sticker.imageFile, stickerPack.identifier);
          writeStickerImage(key, card);
          // Reads the entry back so the returned file is the committed one; it stays null if the
          // write was aborted.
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
     * Waits on cacheLock until the init task clears cacheInitializing. An InterruptedException is
     * printed and the loop waits again.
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
        // A missing file is reported through StickerShare.logEvent, and the slot keeps whatever
        // image it already had.
        StickerShare.logEvent(context, "select_content", "Exception", "onPostExecute bitmapFile is null");
        loadingTasks.remove(this);
        return;
      }
      // Only show the image if the view still belongs to the same position
      Uri uri = StickerShare.getFileUri(context, bitmapFile);
      if (imageView != null && imageView.getTag(R.string.action_rate) != null &&
          position == Integer.parseInt(imageView.getTag(R.string.action_rate).toString())) {
        imageView.setImageURI(uri);
      }

      loadingTasks.remove(this);
    }

    /**
     * Runs instead of onPostExecute after cancelLoadingTasks, so a cancelled load never touches
     * its ImageView.
     */
    @Override
    protected void onCancelled(File bitmapFile) {
      loadingTasks.remove(this);
    }
  }
}
