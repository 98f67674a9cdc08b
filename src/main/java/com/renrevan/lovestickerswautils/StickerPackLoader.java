/*
 * Finds sticker packs by scanning the app's private Stickers folder and a fixed set of
 * shared-storage folders, building a StickerPack for each folder that holds images. Deeper levels
 * are reached through File.listFiles with a filter; acceptDirectory and acceptExternal do their
 * scanning as a side effect and return false, so the listings themselves are discarded. Internal
 * packs are sorted and reported to the listener as one batch, while external packs found by
 * scanDirectory are reported one at a time. loadAll returns internal packs followed by external
 * ones in discovery order.
 */
package com.renrevan.lovestickerswautils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.renrevan.lovestickerswautils.model.LogUtils;
import com.renrevan.lovestickerswautils.model.StickerComparator;
import com.renrevan.lovestickerswautils.model.StickerFileFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StickerPackLoader {

    public interface OnPacksLoadedListener {
        void onPacksLoaded(List<StickerPack> packs);
    }

    /**
     * Orders newer packs first: with first at 100 and second at 200 the result is 1, so first
     * sorts after second.
     */
    public static int compareByModified(StickerPack first, StickerPack second) {
        return second.lastModified > first.lastModified ? 1 : second.lastModified == first.lastModified ? 0 : -1;
    }

    private static void scanDirectory(final File dir, final boolean isRecurse, final List<StickerPack> packs,
                                      final OnPacksLoadedListener listener) {
        // An interrupted thread stops the scan at this folder and below, leaving the list
        // partially filled.
        if (Thread.currentThread().isInterrupted()) {
            return;
        }

        StickerPack pack = new StickerPack(dir);
        if (!pack.hasNoFiles()) {
            packs.add(pack);
            if (listener != null) {
                listener.onPacksLoaded(Collections.singletonList(pack));
            }
        }

        if (isRecurse) {
            FileFilter filter = new StickerFileFilter(isRecurse, packs, listener);

            // The returned array is ignored; only the filter's side effects matter.
            dir.listFiles(filter);
        }
    }

    public static int countStickers(List<StickerPack> packs) {
        if (packs == null) {
            return 0;
        }

        int count = 0;

        for (StickerPack pack : packs) {
            count += pack.getStickerCount();
        }

        return count;
    }

    /**
     * Starts at the stored "pack_index" (default 1) and skips numbers whose folder already exists,
     * stopping at 5000. For example, a stored 3 with folders 3 and 4 present gives 5. The result
     * is not saved; setPackIndex does that.
     */
    public static int getNextPackIndex(Context context) {
        String name = "prefs";
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        File inside = new File(context.getFilesDir(), "Stickers");

        int index = prefs.getInt("pack_index", 1);
        while (index < 5000 && new File(inside, Integer.toString(index)).exists()) {
            index++;
        }

        return index;
    }

    public static void setPackIndex(Context context, int packNumber) {
        String name = "prefs";
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs.edit().putInt("pack_index", packNumber).apply();
    }

    public static List<StickerPack> loadAll(Context context, final OnPacksLoadedListener listener) {
        final List<StickerPack> packs = new ArrayList<>();

        long startTime = System.currentTimeMillis();

        File inside = new File(context.getFilesDir(), "Stickers");
        // A null listener suppresses per-pack callbacks, so internal packs are reported only once,
        // after sorting.
        scanDirectory(inside, true, packs, null);
        sortInternalFirst(context, packs);

        if (listener != null) {
            // The listener receives this same list object, which later also receives the external
            // packs.
            listener.onPacksLoaded(packs);
        }

        final List<StickerPack> externalPacks = new ArrayList<>();

        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        scanDirectory(dir, true, externalPacks, listener);

        dir = Environment.getExternalStorageDirectory();
        // Non-recursive, so only images lying directly in the storage root form a pack; its
        // subfolders are handled by the filter below.
        scanDirectory(dir, false, externalPacks, listener);

        dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        scanDirectory(dir, true, externalPacks, listener);

        dir = new File(Environment.getExternalStorageDirectory(), "bluetooth");
        scanDirectory(dir, true, externalPacks, listener);

        dir = new File(Environment.getExternalStorageDirectory(), "beam");
        scanDirectory(dir, true, externalPacks, listener);

        dir = new File(Environment.getExternalStorageDirectory(), "bitstrips");
        scanDirectory(dir, true, externalPacks, listener);

        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return acceptExternal(externalPacks, listener, file);
            }
        };

        dir = Environment.getExternalStorageDirectory();
        // Visits each root child through acceptExternal, which skips the folders already scanned
        // above.
        dir.listFiles(filter);

        packs.addAll(externalPacks);

        long endTime = System.currentTimeMillis();
        LogUtils.logInfo("loaded " + packs.size() + " sticker packs in " + (endTime - startTime) + "ms");

        return packs;
    }

    public static List<StickerPack> loadInternal(Context context) {
        final List<StickerPack> packs = new ArrayList<>();

        File inside = new File(context.getFilesDir(), "Stickers");
        scanDirectory(inside, true, packs, null);
        sortInternalFirst(context, packs);

        return packs;
    }

    /**
     * Sorts the list in place: packs under the app files path are sorted with StickerComparator
     * and placed first, and the rest keep their relative order.
     */
    public static void sortInternalFirst(Context context, List<StickerPack> packs) {
        String internal = context.getFilesDir().getAbsolutePath();

        List<StickerPack> internalPacks = new ArrayList<>();
        List<StickerPack> externalPacks = new ArrayList<>();

        for (StickerPack pack : packs) {
            if (pack.directory.getAbsolutePath().startsWith(internal)) {
                internalPacks.add(pack);
            } else {
                externalPacks.add(pack);
            }
        }

        Collections.sort(internalPacks, StickerComparator.INSTANCE);

        packs.clear();
        packs.addAll(internalPacks);
        packs.addAll(externalPacks);
    }

    public static boolean acceptDirectory(final boolean isRecurse, final List packs, final OnPacksLoadedListener listener,
                                          File directory) {
        // Skips non-directories and any folder named screenshots in any letter case; returning
        // false keeps the listing empty.
        if (directory.isDirectory() && !("screenshots".equalsIgnoreCase(directory.getName()))) {
            scanDirectory(directory, isRecurse, packs, listener);
        }
        return false;
    }

    public static boolean acceptExternal(final List packs, final OnPacksLoadedListener listener, File directory) {
        // These names are matched case-sensitively, unlike the screenshots check above.
        if (!directory.isDirectory()
                || "bluetooth".equals(directory.getName())
                || "beam".equals(directory.getName())
                || "bitstrips".equals(directory.getName())
                || "Download".equals(directory.getName())
                || "Pictures".equals(directory.getName())) {
            return false;
        }

        // Recursion happens only below folders whose lowercased name contains "stickers"; other
        // folders are scanned one level deep.
        boolean isRecurse = directory.getName().toLowerCase().contains("stickers");
        scanDirectory(directory, isRecurse, packs, listener);

        return false;
    }
}
