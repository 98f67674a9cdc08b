/*
 * Finds sticker packs under the app's cache folder "Stickers" and manages the index used to name
 * new numbered pack folders there. loadAll walks the tree depth-first through scanDirectory,
 * collecting every folder that holds images. nextFreeIndex only reads the stored start index;
 * setNextIndex is what moves it forward.
 */
package com.renrevan.love.activities.stickerprovider;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrevan.lovestickerswautils.model.LogUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerPackLoader {
    /**
     * Probes Stickers/<n> from the stored pack_index (default 1) upward and returns the first
     * number with no folder; for example, stored 3 with folders 3 and 4 present gives 5. The
     * search stops at 5000 and returns 5000 even if that folder exists.
     */
    public static int nextFreeIndex(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("sp_prefs", Context.MODE_PRIVATE);

        int index = sp.getInt("pack_index", 1);
        final File cache = new File(context.getCacheDir(), "Stickers");
        final int max = 5000;
        while (index < max) {
            File cur = new File(cache, Integer.toString(index));
            if (!cur.exists()) return index;
            index++;
        }
        return index;
    }

    /**
     * Adds the pack in folder if it holds stickers and, if recursive, scans its
     * subfolders except "screenshots".
     *
     * @param folder     folder
     * @param recursive  scan all subfolders
     * @param packs      output
     * @param listener   notified of each pack found, may be null
     */
    private static void scanDirectory(File folder, boolean recursive, List<StickerPack> packs, LoadListener listener) {
        // Checked on every call, so interrupting the loading thread stops any further descent.
        if (Thread.currentThread().isInterrupted()) return;

        final StickerPack pack = new StickerPack(folder);
        if (!pack.isEmpty()) {
            packs.add(pack);
            if (listener != null) listener.onLoaded(Collections.singletonList(pack));
        }

        if (recursive) {
            // The filter recurses into each subfolder while the listing runs and rejects every
            // entry, so the returned array is empty and ignored.
            folder.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory() && !"screenshots".equalsIgnoreCase(file.getName()))
                        scanDirectory(file, recursive, packs, listener);
                    return false;
                }
            });
        }
    }

    public static List<StickerPack> loadAll(Context context, LoadListener listener) {
        long start = System.currentTimeMillis();

        ArrayList<StickerPack> packs = new ArrayList<>();
        // No listener is passed down, so the caller gets a single callback with the full list
        // instead of one per pack.
        scanDirectory(new File(context.getCacheDir(), "Stickers"), true, packs, null);
        if (listener != null) listener.onLoaded(packs);

        long finish = System.currentTimeMillis();
        LogUtils.logInfo("loaded " + packs.size() + " sticker packs in " + (finish - start) + "ms");
        return packs;
    }

    public static void setNextIndex(Context context, int value) {
        final SharedPreferences sp = context.getSharedPreferences("sp_prefs", Context.MODE_PRIVATE);
        sp.edit().putInt("pack_index", value).apply();
    }

    public interface LoadListener {
        void onLoaded(List<StickerPack> packs);
    }
}
