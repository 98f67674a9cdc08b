/*
 * Binds a list of PreviewItems to preview cells. Plain items load straight from their resource
 * ids, while locked TemplateItems are rendered in the background to JPEG files kept in a disk
 * cache. The constructor starts CacheOpenTask, which opens the cache while holding cacheLock. Each
 * ImageLoadTask blocks in openEntry until that finishes, then reads the cached file or renders and
 * writes a new one. A result is shown through Glide only if the cell's position tag still matches
 * the task's position. Tasks stay in pendingTasks from start until they complete or are cancelled,
 * so cancelTasks can stop them when the items change.
 */
package com.renrevan.love.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.love.sticker.PreviewItem;
import com.renrevan.love.sticker.TemplateItem;
import com.renrevan.love.sticker.render.StickerRenderer;
import com.renrevan.love.sticker.cache.DiskCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import pl.droidsonroids.gif.GifImageView;

public class TemplatePreviewAdapter extends BaseAdapter {

    private ArrayList<PreviewItem> items;
    private LayoutInflater inflater;
    private Context context;
    private StickerRenderer bitmapRenderer;
    /**
     * Holds the tasks started by loadImage. Each task removes itself in onPostExecute or
     * onCancelled, and both of those run on the main thread.
     */
    private Set<ImageLoadTask> pendingTasks;

    /**
     * Stays null until CacheOpenTask finishes, and remains null if opening failed.
     */
    public DiskCache cache;
    private final Object cacheLock = new Object();
    /**
     * Guarded by cacheLock. It stays true until CacheOpenTask has tried to open the cache, whether
     * or not that attempt succeeded.
     */
    private boolean cacheLoading = true;

    public TemplatePreviewAdapter(Context context, ArrayList<PreviewItem> data) {
        this.context = context;
        bitmapRenderer = new StickerRenderer();

        RequestOptions requestOptions = new RequestOptions();
        // The signature is mixed into every Glide cache key, so changing this string makes results
        // Glide cached earlier unreachable.
        requestOptions.signature(new ObjectKey("1.0.10"));

        Glide.with(this.context).applyDefaultRequestOptions(requestOptions);
        pendingTasks = new HashSet<>();

        File cacheFile = cacheFile(this.context, "h_thmius");
        // The cache opens on a background thread, and image tasks wait for it in openEntry instead
        // of failing.
        new CacheOpenTask().execute(cacheFile);

        items = new ArrayList<>();
        // The list is copied, so later changes to the caller's list don't affect the adapter until
        // setItems is called.
        items.addAll(data);
        inflater = LayoutInflater.from(context);

        context.getResources().getDimensionPixelSize(R.dimen.cell_width);
        context.getResources().getDimensionPixelSize(R.dimen.cell_height);
    }

    /**
     * Spaces are removed from the text and the index is appended. For example, text "Be Mine" with
     * index 4 gives "BeMine4", whose UTF-8 bytes are then Base64 encoded with '-' and '_' in place
     * of '+' and '/', no '=' padding and no line breaks.
     */
    public static String cacheKey(TemplateItem item) throws UnsupportedEncodingException {
        String plainKey = item.getText().replace(" ", "") + String.valueOf(item.getIndex());
        byte[] data = plainKey.getBytes("UTF-8");
        return Base64.encodeToString(data, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }

    public static File cacheFile(final Context context, final String uniqueName) {
        // The entry sits directly under the app's cache directory. The directory itself is created
        // later by CacheOpenTask if it is missing.
        final String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    public static boolean isActivityDestroyed(final Activity activity) {
        // A null activity counts as destroyed. isDestroyed is only called on API 17 and later.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public void cancelTasks() {
        if (pendingTasks != null) {
            for (ImageLoadTask task : pendingTasks) {
                // cancel(false) does not interrupt a running render. The task finishes its work
                // but reports through onCancelled instead of onPostExecute.
                task.cancel(false);
            }
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public PreviewItem getItem(int position) {

        try {
            // An out-of-range position is logged as an event and yields null, which getView treats
            // as nothing to bind.
            return items.get(position);
        } catch (Exception e) {
            try {
                StickerShare.logEvent(context, "select_content", "Err", e.getClass().getSimpleName());
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id points to whatever item sits at that position after
        // setItems.
        return position;
    }

    /**
     * Loads the rendered template image asynchronously.
     *
     * @param imageView - ImageView
     * @param item      - TemplateItem
     * @param position  - adapter position the image belongs to
     */
    public void loadImage(ImageView imageView, TemplateItem item, int position) {
        // If starting the task fails, the error is printed and the cell keeps whatever image it
        // already had.
        try {
            ImageLoadTask task = new ImageLoadTask(imageView, position);
            pendingTasks.add(task);
            task.execute(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_preview, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.position = position;
        // The tag records the position this view was last bound to, locked item or not.
        // ImageLoadTask compares it before applying a result, so a recycled view never shows
        // another position's image.
        holder.preview.setTag(R.string.action_rate, position);

        PreviewItem item = getItem(position);

        // Items whose resId is 0 are left unbound.
        if (item != null && item.resId != 0) {
            // Locked items go through the render cache. Names containing ".gif" are set directly
            // on the GifImageView, and all others load through Glide.
            if (item.isLocked()) {
                loadImage(holder.preview, (TemplateItem) item, position);

            } else if (item.name.indexOf(".gif") > -1) {
                holder.preview.setImageResource(item.resId);
            } else {
                Glide.with(context).load(item.resId).into(holder.preview);
            }
        }

        return convertView;
    }

    /**
     * This method does not notify observers, so the caller must call notifyDataSetChanged
     * afterwards. Renders still running for the old items are cancelled, so none lands on a cell
     * that now shows a new item at the same position.
     */
    public void setItems(final ArrayList<PreviewItem> items) {
        cancelTasks();
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Takes a TemplateItem and returns its cached JPEG file, or null when the file can't be read
     * or made.
     */
    public class ImageLoadTask extends AsyncTask<TemplateItem, Void, File> {

        private TemplateItem item;
        private ImageView imageView;
        private int position;

        public ImageLoadTask(ImageView imageView, int position) {
            this.imageView = imageView;
            this.position = position;
        }

        @Override
        protected File doInBackground(TemplateItem... params) {

            // imageView and position come from the constructor, and the item arrives here through
            // execute.
            item = params[0];
            String cacheKey;
            File result = null;

            try {
                cacheKey = cacheKey(item);

                // This call may block until the cache has opened.
                DiskCache.Snapshot snapshot = openEntry(cacheKey);

                // A missing entry is rendered and written, then looked up again, so any returned
                // file comes from an entry that was actually stored.
                if (snapshot == null) {
                    writeToCache(cacheKey, item);
                    snapshot = openEntry(cacheKey);
                }

                if (snapshot != null) {
                    // Index 0 is the only file index this adapter writes or reads.
                    result = snapshot.getFile(0);
                }


            } catch (Exception e) {
                // Any failure, including a key or render error, ends in a null result, which
                // onPostExecute logs.
                e.printStackTrace();
            }

            return result;
        }

        public void writeToCache(String cacheKey, TemplateItem item) {
            // Locking on the cache object lets only one task render and write at a time.
            synchronized (TemplatePreviewAdapter.this.cache) {
                if (TemplatePreviewAdapter.this.cache != null && item != null) {

                    DiskCache.Editor editor = null;
                    try {
                        editor = TemplatePreviewAdapter.this.cache.edit(cacheKey);

                        // When edit returns null, nothing is rendered and no file is written.
                        if (editor != null) {
                            Bitmap bitmap = TemplatePreviewAdapter.this.bitmapRenderer.render(TemplatePreviewAdapter.this.context, item);

                            File result = editor.getFile(0);
                            boolean compressed;
                            // try-with-resources closes the stream before commit or abort runs.
                            try (FileOutputStream fileOutputStream = new FileOutputStream(result)) {

                                // The bitmap is saved as JPEG at quality 100. If compress returns
                                // false, the entry is aborted instead of committed.
                                compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);// save image
                                fileOutputStream.flush();
                            }

                            if (compressed) {
                                editor.commit();
                            } else {
                                editor.abort();
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        // On an I/O error the entry is aborted, so no half-written file is
                        // committed.
                        if (editor != null) {
                            editor.abort();
                        }
                    }
                }
            }
        }

        public DiskCache.Snapshot openEntry(final String cacheKey) throws IOException {
            synchronized (cacheLock) {
                // wait until the disk cache has been opened
                while (cacheLoading) {
                    try {
                        cacheLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is printed and the loop keeps waiting.
                        e.printStackTrace();
                    }
                }

                // Opening failed, so every lookup reports a missing entry.
                if (cache == null) {
                    return null;
                }

                return cache.get(cacheKey);
            }
        }

        @Override
        protected void onCancelled(File file) {
            // This runs instead of onPostExecute after cancel, so a cancelled task still leaves
            // pendingTasks.
            pendingTasks.remove(this);
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            pendingTasks.remove(this);

            if (file == null) {
                StickerShare.logEvent(context, "select_content", "Err-ope", "onPostExecute_bmp_File_is_null");
                return;
            }

            Uri fileUri;
            // StickerShare turns the file into a Uri before Glide loads it.
            fileUri = StickerShare.getFileUri(context, file);

            // getView stores the tag as an Integer, and it is parsed back here from its string
            // form. A mismatch means the view was rebound to another position, so the result is
            // dropped.
            if (imageView.getTag(R.string.action_rate) != null) {
                if (position == Integer.parseInt(imageView.getTag(R.string.action_rate).toString())) {

                    Glide.with(context).load(fileUri).into(imageView);
                }
            }
        }
    }//ImageLoadTask

    /**
     * Kept in each cell's tag so the findViewById lookups run only when a cell is first inflated.
     */
    class ViewHolder {
        View view;
        GifImageView preview;
        CheckBox favoriteBox;
        ImageView shareButton;

        int position;

        public ViewHolder(View view) {
            this.view = view;

            preview = view.findViewById(R.id.templatePreview);
            favoriteBox = this.view.findViewById(R.id.favorites);
            shareButton = this.view.findViewById(R.id.share);
        }
    }

    class CacheOpenTask extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... params) {
            // Holding cacheLock for the whole open makes callers of openEntry wait on the same
            // monitor.
            synchronized (cacheLock) {
                File cacheDir = params[0];

                try {
                    if (!cacheDir.exists()) {
                        // mkdirs also creates any missing parent directories.
                        cacheDir.mkdirs();
                    }

                    TemplatePreviewAdapter.this.cache = DiskCache.open(cacheDir, 10, 1, 10 * 1024 * 1024);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The flag is cleared even when open threw, so waiting tasks wake and find a null
                // cache instead of waiting forever.
                cacheLoading = false;
                // notifyAll wakes every waiting task, not just one.
                cacheLock.notifyAll();
            }
            return null;
        }
    }
}
