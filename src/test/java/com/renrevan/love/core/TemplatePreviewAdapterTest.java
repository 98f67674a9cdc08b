/*
 * Robolectric tests for TemplatePreviewAdapter's preview cache and cell reuse. cacheKey turns a
 * TemplateItem into a disk-cache key, and an ImageLoadTask renders a locked item into the
 * adapter's DiskCache under that key. getView tags each preview image with its position, so a late
 * render can tell whether its cell has since been reused. DiskCache editing is also checked on its
 * own.
 */
package com.renrevan.love.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.AssetStickers;
import com.renrevan.love.sticker.PreviewItem;
import com.renrevan.love.sticker.TemplateItem;
import com.renrevan.love.sticker.cache.DiskCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplatePreviewAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheKeyDropsSpacesAndAppendsTheIndex() throws Exception {
        assertEquals("YWIucG5nMw", TemplatePreviewAdapter.cacheKey(new TemplateItem("a b.png", 3, null, new RectF(), null)));
        // "ab" with 12 and "ab1" with 2 get the same key, so items whose name and index read the
        // same when set side by side share a cache entry.
        assertEquals(TemplatePreviewAdapter.cacheKey(new TemplateItem("ab", 12, null, null, null)),
                TemplatePreviewAdapter.cacheKey(new TemplateItem("ab1", 2, null, null, null)));
    }

    @Test
    public void aLockedItemIsRenderedOnceIntoTheDiskCache() throws Exception {
        TemplateItem item = (TemplateItem) AssetStickers.getInstance(context).getStickers().get(0);
        TemplatePreviewAdapter adapter = new TemplatePreviewAdapter(context, new ArrayList<PreviewItem>());
        String key = TemplatePreviewAdapter.cacheKey(item);
        // An inner-class task built with no target view and position 0; doInBackground is called
        // directly on the test thread.
        TemplatePreviewAdapter.ImageLoadTask task = adapter.new ImageLoadTask(null, 0);

        File file = task.doInBackground(item);
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        assertEquals(file, adapter.cache.get(key).getFile(0));
        // The second call finds the cached entry and returns the same file without rewriting it,
        // as its unchanged modification time shows.
        assertEquals(file.lastModified(), task.doInBackground(item).lastModified());
        // Runs whatever the task posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAbortedEditLeavesNoEntry() throws Exception {
        DiskCache cache = DiskCache.open(TemplatePreviewAdapter.cacheFile(context, "t_cache"), 10, 1, 1024);
        DiskCache.Editor editor = cache.edit("k");
        // A file created through the editor before abort is discarded along with the edit.
        assertTrue(editor.getFile(0).createNewFile());
        editor.abort();
        assertNull(cache.get("k"));
        // The key can be written again, as a later render of it needs.
        assertNotNull(cache.edit("k"));
    }

    @Test
    public void aCellRecycledForAPlainItemTakesItsPosition() {
        ArrayList<PreviewItem> items = new ArrayList<>();
        items.add(AssetStickers.getInstance(context).getStickers().get(0));
        items.add(new PreviewItem(R.drawable.sticker01_1, "sticker01_1.jpg"));
        TemplatePreviewAdapter adapter = new TemplatePreviewAdapter(context, items);
        FrameLayout parent = new FrameLayout(context);
        // Position 0 is a TemplateItem and position 1 a plain PreviewItem; passing the same cell
        // back for position 1 mirrors how a list recycles cells.
        View cell = adapter.getView(0, null, parent);
        adapter.getView(1, cell, parent);
        // A late render for position 0 compares this tag and so leaves the cell alone.
        assertEquals(1, cell.findViewById(R.id.templatePreview).getTag(R.string.action_rate));
        // Cancels the adapter's pending renders, then flushes the main looper.
        adapter.cancelTasks();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
