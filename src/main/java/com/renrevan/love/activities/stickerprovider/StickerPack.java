/*
 * Models a sticker folder on disk and keeps its bookkeeping in app SharedPreferences. The
 * constructor lists the folder's image files and, when there are any, reads title and author from
 * a stickers.info JSON file that writePackInfo produces. Three preference files tie things
 * together: sp_ids maps an absolute folder path to a pack id, sp_names maps a title to a path, and
 * sp_versions holds the newest modification time stored for a path. getOrCreateId must run before
 * findPackDir, loadPack, getIdForPath or getPathForName can find a pack, and updateVersion feeds
 * getLastVersion.
 */
package com.renrevan.love.activities.stickerprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.renrevan.happylove.R;
import com.renrevan.lovestickerswautils.MediaFileUtils;
import com.renrevan.lovestickerswautils.StickerConverter;
import com.renrevan.lovestickerswautils.model.ImageFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerPack {
    public String title;
    public String author;
    public File directory;
    public boolean featured;
    /**
     * Image files found by the constructor; null when the folder cannot be listed, empty when it
     * holds no images.
     */
    public File[] files = null;
    /**
     * Result of isAllAnimated, null until first computed.
     */
    private Boolean allAnimated;

    public StickerPack(File directory) {
        this.directory = directory;
        File[] allFiles = directory.listFiles(ImageFileFilter.INSTANCE);
        // Non-null only when at least one image was found, so stickers.info is read only for
        // folders that hold stickers; an empty or unlistable folder keeps a null title and author.
        File marker = allFiles == null || allFiles.length <= 0 ? null : directory;
        if (marker != null) {
            final PackInfo packInfo = readPackInfo(directory);
            if (packInfo != null) {
                title = packInfo.title;
                author = packInfo.author;
            }
        }
        if (allFiles == null) {
            files = null;
        } else if (marker != null) {
            files = new ArrayList<>(Arrays.asList(allFiles)).toArray(new File[0]);
        } else {
            files = allFiles;
        }
    }

    /**
     * Resolves an id to its folder through sp_ids and builds a fresh pack from it; returns null
     * for an id no pack has been given.
     */
    public static StickerPack loadPack(Context context, String id) {
        final File dir = findPackDir(context, id);
        if (dir != null) {
            return new StickerPack(dir);
        }
        return null;
    }

    /**
     * Reverse lookup that scans every sp_ids entry for the first whose value equals id and returns
     * its key as a path, so the cost grows with the number of stored packs.
     */
    public static File findPackDir(Context context, String id) {
        final SharedPreferences sp = context.getSharedPreferences("sp_ids", Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        for (Map.Entry<String, ?> e : all.entrySet()) {
            if (e.getValue().equals(id)) {
                return new File(e.getKey());
            }
        }
        return null;
    }

    /**
     * Formats a numeric folder name with the default locale's grouping, so "1234" may show as
     * "1,234"; a name that does not parse, such as "abc", comes back unchanged.
     */
    private String getDisplayNumber() {
        try {
            int num = Integer.parseInt(directory.getName());
            NumberFormat nf = NumberFormat.getInstance();
            return nf.format(num);
        } catch (Exception e) {
            return directory.getName();
        }
    }

    public static String getIdForPath(Context context, String path) {
        final SharedPreferences sp = context.getSharedPreferences("sp_ids", Context.MODE_PRIVATE);
        return sp.getString(path, null);
    }

    /**
     * Returns the later of the folder's current modification time and the value updateVersion
     * stored for its path, treating a missing entry as 0.
     */
    public static long getLastVersion(Context context, File directory) {
        final SharedPreferences sp = context.getSharedPreferences("sp_versions", Context.MODE_PRIVATE);
        long result = directory.lastModified();
        result = Math.max(result, sp.getLong(directory.getAbsolutePath(), 0));
        return result;
    }

    /**
     * Reads the title-to-path mapping that getOrCreateId writes.
     */
    public static String getPathForName(Context context, String name) {
        final SharedPreferences sp = context.getSharedPreferences("sp_names", Context.MODE_PRIVATE);
        return sp.getString(name, null);
    }

    /**
     * Reads the whole stickers.info file into a buffer sized by available(), decodes it as UTF-8
     * and parses it as JSON. optString gives an empty string for a missing key, so any parseable
     * object yields a PackInfo. A missing file, a read error or bad JSON is printed and gives
     * null.
     */
    public static PackInfo readPackInfo(File directory) {
        final File info = new File(directory, "stickers.info");
        FileInputStream file = null;
        try {
            file = new FileInputStream(info);
            final byte[] buffer = new byte[file.available()];
            file.read(buffer);
            final String content = new String(buffer, "UTF-8");
            final JSONObject json = new JSONObject(content);
            final String title = json.optString("title");
            if (title != null) {
                final String author = json.optString("author");
                return new PackInfo(title, author);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Overwrites stickers.info with a JSON object holding the title and, only when non-empty, the
     * author. Failures are only printed, so the caller is not told when the file was not written.
     */
    public static void writePackInfo(File directory, String title, String author) {
        FileWriter file = null;
        try {
            JSONObject json = new JSONObject();
            json.put("title", title);
            if (!TextUtils.isEmpty(author)) json.put("author", author);

            final File info = new File(directory, "stickers.info");
            file = new FileWriter(info);
            file.write(json.toString());
            file.flush();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return the stored pack id, or a newly generated one
     */
    public String getOrCreateId(Context context) {
        // An id is made only when sp_ids has none for this path: the MD5 of the path from
        // MediaFileUtils, or a random UUID if that comes back empty.
        final SharedPreferences sp = context.getSharedPreferences("sp_ids", Context.MODE_PRIVATE);
        String id = sp.getString(directory.getAbsolutePath(), null);
        if (id == null) {
            id = MediaFileUtils.md5(directory.getAbsolutePath());

            if (TextUtils.isEmpty(id)) id = UUID.randomUUID().toString();

            // Saving the id under the path is what lets getStoredId, getIdForPath and findPackDir
            // see it; apply() writes asynchronously.
            sp.edit().putString(directory.getAbsolutePath(), id).apply();
            // also write to names prefs
            final SharedPreferences names = context.getSharedPreferences("sp_names", Context.MODE_PRIVATE);
            // Keys the path by title for getPathForName; this runs only when the id is first
            // created, so a later title change is not recorded here.
            names.edit().putString(title, directory.getAbsolutePath()).apply();
        }
        return id;
    }

    /**
     * True both for an unlistable folder (null files) and for one with no images.
     */
    boolean isEmpty() {
        return files == null || files.length == 0;
    }

    public String getStoredId(Context context) {
        final SharedPreferences sp = context.getSharedPreferences("sp_ids", Context.MODE_PRIVATE);
        return sp.getString(directory.getAbsolutePath(), null);
    }

    /**
     * A plain string prefix test on the two absolute paths.
     */
    public boolean isInCache(Context context) {
        final File cache = context.getCacheDir();
        return directory.getAbsolutePath().startsWith(cache.getAbsolutePath());
    }

    /**
     * Picks the first case that applies: a non-empty title, a numbered name from a string resource
     * for folders under the cache, a resource name when the folder is the external storage root,
     * otherwise the folder's own name.
     */
    public String getDisplayName(Context context) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (isInCache(context)) {
            return context.getString(R.string.sticker_pack_name, getDisplayNumber());
        } else if (Environment.getExternalStorageDirectory().equals(directory)) {
            return context.getString(R.string.external_storage_name);
        } else {
            return directory.getName();
        }
    }

    public boolean isAllAnimated(Context context) {
        // An empty pack never counts as animated and this result is not cached.
        if (isEmpty()) return false;
        // Computed once and cached. Later changes to the files are not seen. The scan stops at the
        // first sticker that is not animated.
        if (allAnimated == null) {
            allAnimated = true;
            for (File f : files) {
                if (!StickerConverter.isAnimatedFile(context, f)) {
                    allAnimated = false;
                    break;
                }
            }
        }
        return allAnimated;
    }

    /**
     * Stores the newest modification time among the folder and its listed images under the
     * folder's path in sp_versions, writing only when it differs from the stored value; does
     * nothing when files is null.
     */
    public void updateVersion(Context context) {
        if (files == null) return;
        long newVersion = directory.lastModified();
        for (int j = 0; j < files.length; j++) {
            newVersion = Math.max(newVersion, files[j].lastModified());
        }
        final SharedPreferences sp = context.getSharedPreferences("sp_versions", Context.MODE_PRIVATE);
        long old = sp.getLong(directory.getAbsolutePath(), 0);
        if (old != newVersion) {
            sp.edit().putLong(directory.getAbsolutePath(), newVersion).apply();
        }
    }

    /**
     * Title and author as read from stickers.info.
     */
    static class PackInfo {
        final String title;
        final String author;

        PackInfo(String title, String author) {
            this.title = title;
            this.author = author;
        }
    }
}
