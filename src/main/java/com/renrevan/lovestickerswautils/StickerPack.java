/*
 * Models one folder of image files as a sticker pack. The constructor lists and sorts the images
 * and reads an optional stickers.info JSON file for the title and author. The other methods derive
 * a display name, a checksum and animation flags from that file list. Two SharedPreferences files
 * hold per-folder state keyed by the folder's absolute path: "versions" keeps the newest
 * modification time seen, and "ids" keeps an identifier that findById maps back to a folder.
 * readInfo and writeInfo are the read and write sides of the same stickers.info format.
 */
package com.renrevan.lovestickerswautils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.renrevan.happylove.R;
import com.renrevan.lovestickerswautils.model.ImageFileFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folder of image files seen as one pack. The file list, checksum and animated flag are read
 * once per instance and never refreshed, so a rescan needs a new instance.
 */
public class StickerPack {

    public boolean valid;
    public File directory;
    /**
     * Null when listing the folder failed, an empty array when it held no images, otherwise the
     * images in the order MediaFileUtils.sortByModifiedTime leaves them; the count and emptiness
     * checks below treat null and empty alike.
     */
    File[] files = null;

    /**
     * Title and author stay null unless stickers.info was parsed; getName falls back to
     * folder-based names when the title is empty.
     */
    String title;
    String author;
    /**
     * Set to 0 for a pack without images, so such packs sort last under a newest-first comparison.
     */
    long lastModified;
    /**
     * Filled lazily by getHash and reused afterwards.
     */
    String checksum;

    public StickerPack(File dir) {
        directory = dir;

        // This local array shadows the field, which is assigned only at the end of the
        // constructor.
        File[] files = dir.listFiles(ImageFileFilter.INSTANCE);
        if (files != null && files.length > 0) {
            PackInfo info = readInfo(dir);
            if (info != null) {
                title = info.title;
                author = info.author;
            }

            lastModified = dir.lastModified();
        } else {
            lastModified = 0;
            // Only the parameter is cleared and directory keeps its value; the null here marks the
            // no-images case so the branch below stores the empty listing without sorting it.
            dir = null;
        }

        if (files == null) {
            this.files = null;
        } else if (dir != null) {
            List<File> listFiles = new ArrayList<>(Arrays.asList(files));
            MediaFileUtils.sortByModifiedTime(listFiles);
            this.files = listFiles.toArray(new File[0]);
        } else {
            this.files = files;
        }
    }

    static class PackInfo {
        final String title;

        final String author;

        PackInfo(String title, String author) {
            this.title = title;
            this.author = author;
        }
    }

    /**
     * Returns the newer of the folder's own timestamp and the value saveVersion stored, with 0
     * when nothing is stored; for example, a folder time of 1000 and a stored 1500 give 1500.
     */
    public static long getVersion(Context context, File dir) {
        long version = dir.lastModified();

        String name = "versions";
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        long stored = prefs.getLong(dir.getAbsolutePath(), 0);

        return Math.max(version, stored);
    }

    /**
     * Stores the newest timestamp among the folder and all its images, so a changed file raises
     * the version even when the folder time does not. The write is skipped when the stored value
     * already matches.
     */
    public void saveVersion(Context context) {
        if (files == null) {
            return;
        }

        long version = directory.lastModified();

        for (int i = 0; i < files.length; i++) {
            version = Math.max(version, files[i].lastModified());
        }

        String name = "versions";
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (prefs.getLong(directory.getAbsolutePath(), 0) != version) {
            prefs.edit().putLong(directory.getAbsolutePath(), version).apply();
        }
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON; the exceptions are
     * printed, not thrown. The whole file is read into a buffer sized by available() and decoded
     * as UTF-8.
     */
    public static PackInfo readInfo(File dir) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(new File(dir, "stickers.info"));

            byte[] buffer = new byte[fin.available()];
            //noinspection ResultOfMethodCallIgnored
            fin.read(buffer);
            String content = new String(buffer, "UTF-8");
            JSONObject object = new JSONObject(content);
            String title = object.optString("title");

            if (title == null) {
                return null;
            }

            String author = object.optString("author");

            return new PackInfo(title, author);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Overwrites stickers.info with a JSON object; the author key is written only when it is
     * non-empty. IO and JSON errors are printed and swallowed, so callers get no failure signal.
     */
    public static void writeInfo(File dir, String title, String author) {
        FileWriter writer = null;

        try {
            JSONObject object = new JSONObject();
            object.put("title", title);

            if (!TextUtils.isEmpty(author)) {
                object.put("author", author);
            }

            writer = new FileWriter(new File(dir, "stickers.info"));
            writer.write(object.toString());
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String getDisplayName() {
        try {
            // A purely numeric folder name is shown with the default locale's grouping, for
            // example "1234" as "1,234" in a US locale; any parse failure falls back to the raw
            // name.
            return NumberFormat.getInstance().format(Integer.parseInt(directory.getName()));
        } catch (Exception ignored) {
            return directory.getName();
        }
    }

    /**
     * Priority order: a non-empty title, then a numbered string resource for folders under the
     * app's files directory, then a fixed resource for the external storage root itself, then the
     * folder name.
     */
    public String getName(Context context) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (isInternal(context)) {
            return context.getString(R.string.sticker_pack_name, getDisplayName());
        } else {

            File dir = Environment.getExternalStorageDirectory();
            if (dir.equals(directory)) {
                return context.getString(R.string.external_storage_name);
            } else {
                return directory.getName();
            }
        }
    }

    /**
     * Identifiers are created once per folder path and then reused: the MD5 of the path, or a
     * random UUID when that hash comes back empty. Because the value is persisted, it stays the
     * same across new instances for the same path.
     */
    public String getIdentifier(Context context) {
        String name = "ids";
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        String id = prefs.getString(directory.getAbsolutePath(), null);
        if (id == null) {
            id = MediaFileUtils.md5(directory.getAbsolutePath());
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
            }

            prefs.edit().putString(directory.getAbsolutePath(), id).apply();
        }

        return id;
    }

    /**
     * Unlike getIdentifier, this never creates or stores an id and returns null for a folder that
     * never got one.
     */
    public String getStoredIdentifier(Context context) {
        String name = "ids";
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return prefs.getString(directory.getAbsolutePath(), null);
    }

    /**
     * Returns null for a pack without images; otherwise hashes all files on the first call and
     * returns the cached value afterwards.
     */
    public String getHash() {
        if (hasNoFiles()) {
            return null;
        }

        if (TextUtils.isEmpty(checksum)) {
            checksum = MediaFileUtils.md5Files(files);
        }

        return checksum;
    }

    /**
     * Linear search over every stored id; the first entry whose value matches gives the folder
     * path. The folder is not checked for existence, and null means no match.
     */
    public static File findDirectoryById(Context context, String identifier) {
        String name = "ids";
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);

        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue().equals(identifier)) {
                return new File(entry.getKey());
            }
        }

        return null;
    }

    public static StickerPack findById(Context context, String identifier) {
        File dir = findDirectoryById(context, identifier);
        // Builds a fresh instance, so the file list reflects the folder's current contents.
        return dir != null ? new StickerPack(dir) : null;
    }

    public int getFileCount() {
        return files == null ? 0 : files.length;
    }

    /**
     * The index must lie from 0 to getFileCount() minus 1; an out-of-range index or a null file
     * list throws.
     */
    public String getFilePath(int index) {
        return files[index].getAbsolutePath();
    }

    public int getStickerCount() {
        return files == null ? 0 : files.length;
    }

    public boolean isEmpty() {
        return files == null || files.length == 0;
    }

    boolean hasNoFiles() {
        return files == null || files.length == 0;
    }

    /**
     * A plain string-prefix test against the app's private files path.
     */
    public boolean isInternal(Context context) {
        String internal = context.getFilesDir().getAbsolutePath();
        String path = directory.getAbsolutePath();
        return path.startsWith(internal);
    }

    /**
     * Null means not yet computed; once set, the result is cached for this instance.
     */
    private Boolean allAnimated;

    public boolean isAllAnimated(Context context) {
        if (hasNoFiles()) {
            return false;
        }

        if (allAnimated == null) {
            // Starts true and is cleared at the first non-animated file, which stops the scan
            // early.
            allAnimated = true;

            for (File file : files) {
                if (!StickerConverter.isAnimatedFile(context, file)) {
                    allAnimated = false;
                    break;
                }
            }
        }

        return allAnimated;
    }

    /**
     * True as soon as any file's animation state differs from the first file's; packs with zero or
     * one sticker are never mixed.
     */
    boolean hasMixedAnimation(Context context) {
        if (getStickerCount() <= 1) {
            return false;
        }

        boolean animated = StickerConverter.isAnimatedFile(context, files[0]);

        for (int i = 0; i < files.length; i++) {
            if (animated != StickerConverter.isAnimatedFile(context, files[i])) {
                return true;
            }
        }

        return false;
    }
}
