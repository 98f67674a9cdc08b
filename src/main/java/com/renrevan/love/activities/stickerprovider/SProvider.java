/*
 * A ContentProvider that serves sticker packs to other apps. It answers queries for pack metadata,
 * a pack's sticker list and a shared zip, and opens icon, sticker and zip files for reading.
 * queryStickers lists stickers under random UUIDs instead of their file names, and openStickerFile
 * maps each UUID back through the same in-memory map. A sticker file can therefore be opened only
 * after its pack was listed in the same process. Icons and stickers are converted once into the
 * cache directory and reused. Placeholder images are served whenever a pack, a name or a
 * conversion is missing.
 */
package com.renrevan.love.activities.stickerprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renrevan.happylove.R;
import com.renrevan.imageio.IOUtils;
import com.renrevan.lovestickerswautils.MediaFileUtils;
import com.renrevan.lovestickerswautils.StickerConverter;
import com.renrevan.lovestickerswautils.model.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    static {
        // Codes 1 to 5 are the branch keys used by query, getType and openFile.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each "*" matches exactly one path segment. "stickers_asset/<pack>/icon" is meant for
        // code 3, and every other file under a pack is meant for code 4.
        uriMatcher.addURI("com.renrevan.happylove.spnewprovider", "metadata/*", 1);
        uriMatcher.addURI("com.renrevan.happylove.spnewprovider", "stickers/*", 2);
        uriMatcher.addURI("com.renrevan.happylove.spnewprovider", "stickers_asset/*/icon", 3);
        uriMatcher.addURI("com.renrevan.happylove.spnewprovider", "stickers_asset/*/*", 4);
        uriMatcher.addURI("com.renrevan.happylove.spnewprovider", "share_pack", 5);
    }

    /**
     * Maps a sticker file name to the UUID shown to callers. It is filled lazily, lives only as
     * long as the process, and is touched only inside synchronized methods.
     */
    private final Map<String, String> uuidByName = new HashMap<>();
    /**
     * openStickerFile reads this map. queryStickers or queryPackMetadata must therefore run for a
     * pack in the same process before its files are opened, else openStickerFile reads the pack.
     * Binder threads read and write it at once, hence the concurrent map.
     */
    private final Map<String, Boolean> animatedByPack = new ConcurrentHashMap<>();

    /**
     * The key is the bare file name with no pack, so the same name in two packs gets one UUID.
     * openStickerFile takes the pack from the URI instead. Repeated listings return the same UUID.
     */
    private synchronized String getOrCreateUuid(String fileName) {
        String uuid = uuidByName.get(fileName);
        if (uuid != null) return uuid;
        uuid = UUID.randomUUID().toString();
        uuidByName.put(fileName, uuid);
        return uuid;
    }

    /**
     * Builds a 96x96 PNG of the placeholder drawable in the cache directory the first time it is
     * needed, then returns the existing file on later calls. It returns null when there is no
     * context.
     */
    private File getInvalidIconFile() {
        Context context = getContext();
        if (context == null) return null;
        File iconFile = new File(context.getCacheDir(), "icon_invalid.png");
        if (iconFile.exists()) {
            return iconFile;
        } else {
            final Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.sticker_placeholder);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
            try (FileOutputStream out = new FileOutputStream(iconFile)) {
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the scaled copy is written to disk, so it is released once the compress step is
            // done.
            scaledBitmap.recycle();
            return iconFile;
        }
    }

    // Copies the placeholder sticker asset into the cache unless it is already there
    private File getPlaceholderFile(boolean animated) {
        Context context = getContext();
        if (context == null) return null;
        // The "_" prefix gives names such as "_static.webp". These differ from the packId-based
        // names used for converted stickers.
        File iconFile = new File(context.getCacheDir(), "_" + getPlaceholderAssetName(animated));
        if (iconFile.exists()) {
            return iconFile;
        } else {
            try (InputStream in = context.getAssets().open(getPlaceholderAssetName(animated));
                 FileOutputStream out = new FileOutputStream(iconFile)) {
                MediaFileUtils.copyStream(in, out);
                return iconFile;
            } catch (IOException e) {
                e.printStackTrace();
                // a partial copy would otherwise be served as the placeholder from now on
                iconFile.delete();
                return null;
            }
        }
    }

    private String getPlaceholderAssetName(boolean animated) {
        return animated ? "anstatic2.webp" : "static.webp";
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. The separator added to the
     * end stops a sibling such as "cache2/x" from passing for "cache". If either path cannot be
     * resolved, the file counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A linear scan over all issued UUIDs. It returns null for any UUID not handed out in this
     * process, such as "invalid" or one issued before a restart.
     */
    private synchronized String getFileNameForUuid(String uuid) {
        for (Map.Entry<String, String> entry : uuidByName.entrySet()) {
            if (entry.getValue().equals(uuid)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Turns ContentResolver mode strings into ParcelFileDescriptor flags and throws on any other
     * string. openFile refuses every mode but "r", so only the read-only branch is reached from
     * there.
     */
    private static int parseFileMode(String mode) {
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        } else if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_APPEND;
        } else if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        } else if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE;
        } else {
            throw new IllegalArgumentException("Invalid mode: " + mode);
        }
    }

    /**
     * Returns one row holding the display name and size of files/stickers.zip. The name is the
     * "name" parameter, or the sticker_pack string when that is empty, followed by ".zip".
     * File.length gives 0 when the zip is absent.
     */
    private Cursor queryZipInfo(String name) {
        Context context = getContext();
        if (context == null) return null;

        MatrixCursor matrixCursor = new MatrixCursor(OPENABLE_COLUMNS);
        File outFile = new File(context.getFilesDir(), "stickers.zip");
        MatrixCursor.RowBuilder builder = matrixCursor.newRow();
        builder.add(((TextUtils.isEmpty(name)) ? getContext().getString(R.string.sticker_pack) : name) + ".zip");
        builder.add(outFile.length());
        return matrixCursor;
    }

    /**
     * Returns null when the pack cannot be loaded, so the caller gets no cursor at all. Each row
     * fills only the file-name column, and the emoji column stays null.
     */
    private Cursor queryStickers(String packId) {
        Context context = getContext();
        if (context == null) return null;
        MatrixCursor matrixCursor = new MatrixCursor(STICKER_COLUMNS);

        StickerPack pack = StickerPack.loadPack(context, packId);
        if (pack == null) return null;

        // Recording the flag here lets the following openStickerFile calls skip loading the pack
        // again.
        animatedByPack.put(pack.getOrCreateId(context), pack.isAllAnimated(context));

        // at most 30 stickers, padded with placeholders up to 3
        int stickerCount = 0;
        File[] files = pack.files;
        if (files != null) {
            // Example: 35 files give 30 UUID rows. One file gives one UUID row, and the loop below
            // then adds two "invalid" rows.
            for (File sticker : files) {
                MatrixCursor.RowBuilder builder = matrixCursor.newRow();
                builder.add(getOrCreateUuid(sticker.getName()));

                ++stickerCount;
                if (stickerCount >= 30) break;
            }
        }
        for (; stickerCount < 3; ++stickerCount) {
            MatrixCursor.RowBuilder builder = matrixCursor.newRow();
            // "invalid" is never in uuidByName, so opening it resolves to no file name and serves
            // the placeholder sticker.
            builder.add("invalid");
        }
        return matrixCursor;
    }

    /**
     * Returns null without a context or when the pack folder is not found. Otherwise it returns
     * one row whose values follow the order of PACK_COLUMNS.
     */
    private Cursor queryPackMetadata(String packId) {
        Context context = getContext();

        if (context != null) {
            File packFolder = StickerPack.findPackDir(context, packId);

            if (packFolder != null && packFolder.exists()) {
                StickerPack stickerpack = new StickerPack(packFolder);
                animatedByPack.put(stickerpack.getOrCreateId(context), stickerpack.isAllAnimated(context));

                MatrixCursor matrixCursor = new MatrixCursor(PACK_COLUMNS);
                MatrixCursor.RowBuilder builder = matrixCursor.newRow();
                builder.add(packId);
                // An empty title falls back to "Stickers", and an empty author to "You".
                builder.add(TextUtils.isEmpty(stickerpack.title) ? "Stickers" : stickerpack.title);
                builder.add(TextUtils.isEmpty(stickerpack.author) ? "You" : stickerpack.author);
                // The icon is named "icon", so a caller asks for stickers_asset/<pack>/icon, which
                // openFile sends to openIconFile.
                builder.add("icon");
                builder.add("https://play.google.com/store/apps/details?id=com.renrevan.happylove");
                // The version goes out as a string, and the animated flag as 1 or 0.
                builder.add(Long.toString(StickerPack.getLastVersion(context, packFolder)));
                builder.add(stickerpack.isAllAnimated(context) ? 1 : 0);
                return matrixCursor;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Makes a 96x96 PNG of the pack's first sticker and caches it. The invalid icon is served
     * instead when the URI is short, the pack is missing or empty, the cache path falls outside
     * the cache directory, or the first sticker cannot be decoded.
     */
    private ParcelFileDescriptor openIconFile(Uri uri, String mode) {
        final Context context = getContext();
        if (context == null) return null;

        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            try {
                return ParcelFileDescriptor.open(getInvalidIconFile(), parseFileMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        // For stickers_asset/<pack>/icon the segment before last is the pack id.
        final String packId = segments.get(segments.size() - 2);
        StickerPack pack = StickerPack.loadPack(context, packId);
        if (pack == null || pack.files == null || pack.files.length == 0) {
            try {
                return ParcelFileDescriptor.open(getInvalidIconFile(), parseFileMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }

        File firstSticker = pack.files[0];
        // The name includes the first sticker's file name, so changing the first sticker produces
        // a new icon file instead of reusing the stale one.
        File outputFile = new File(getContext().getCacheDir(), "icon" + packId + "_" + firstSticker.getName() + ".png");
        // packId comes straight from the URI and can hold path parts. Any name that resolves
        // outside the cache directory gets the invalid icon instead.
        if (!isInsideDir(getContext().getCacheDir(), outputFile)) {
            try {
                return ParcelFileDescriptor.open(getInvalidIconFile(), parseFileMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (!outputFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(firstSticker.getAbsolutePath());
            if (bitmap == null) {
                try {
                    return ParcelFileDescriptor.open(getInvalidIconFile(), parseFileMode(mode));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
            // Runs only when the top-left pixel is exactly opaque white. The scaled image is then
            // drawn 1:1 into a new ARGB_8888 bitmap, which IOUtils.dojob3 receives, and that
            // bitmap is what gets saved.
            if (scaledBitmap.getPixel(0, 0) == Color.WHITE) {
                Bitmap bm = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bm);
                Rect dest = new Rect(0, 0, 96, 96);
                Rect src = new Rect(0, 0, 96, 96);
                Paint paint = new Paint();
                canvas.drawBitmap(scaledBitmap, src, dest, paint);

                IOUtils.dojob3(bm);
                scaledBitmap = bm;
            }
            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                scaledBitmap.recycle();
            }
        }
        try {
            return ParcelFileDescriptor.open(outputFile, parseFileMode(mode));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a sticker UUID from the URI to its file in the pack folder. It converts that file
     * into a cached WebP unless a cached copy within the size limit already exists. The
     * placeholder sticker is served when the name, the folder, the file or the conversion fails.
     */
    private ParcelFileDescriptor openStickerFile(Uri uri, String mode) {
        final Context context = getContext();
        if (context == null) {
            LogUtils.logError("open-file no context");
            return null;
        }

        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            LogUtils.logError("open-file invalid uri");
            try {
                return ParcelFileDescriptor.open(getPlaceholderFile(false), parseFileMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // pattern: stickers_asset/<stickerPackIdentifier>/<imageFileName>.webp
        // imageFileName is random UUID per particular file
        final String packId = segments.get(segments.size() - 2);
        final String stickerFileName = getFileNameForUuid(uri.getLastPathSegment());
        // A pack not listed in this process yet is loaded here. A pack that cannot be loaded
        // counts as not animated.
        Boolean animatedFlag = animatedByPack.get(packId);
        if (animatedFlag == null) {
            StickerPack pack = StickerPack.loadPack(context, packId);
            animatedFlag = pack != null && pack.isAllAnimated(context);
        }
        boolean animated = animatedFlag;
        if (stickerFileName == null) {
            LogUtils.logError("open-file sticker file name is null");
            try {
                return ParcelFileDescriptor.open(getPlaceholderFile(animated), parseFileMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // cached copy always ends in .webp
        final File outputFile = new File(context.getCacheDir(), packId + "_" + stickerFileName + (animated?"_animated":"") + ".webp");
        if (!isInsideDir(context.getCacheDir(), outputFile)) {
            LogUtils.logError("open-file invalid uri");
            try {
                return ParcelFileDescriptor.open(getPlaceholderFile(animated), parseFileMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        // The limits are 512000 bytes for animated stickers and 102400 for static ones. A cached
        // file over its limit is rebuilt, just like a missing one.
        int targetSize = animated ? 500 * 1024 : 100 * 1024;
        if (!outputFile.exists() || outputFile.length() > targetSize) {
            File packDir = StickerPack.findPackDir(context, packId);
            if (packDir == null) {
                LogUtils.logError("open-file " + stickerFileName + " cannot get sticker folder");
                try {
                    return ParcelFileDescriptor.open(getPlaceholderFile(animated), parseFileMode(mode));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            final File sticker = new File(packDir, stickerFileName);
            if (!sticker.exists()) {
                LogUtils.logError("open-file " + stickerFileName + " doesn't exist");
                try {
                    return ParcelFileDescriptor.open(getPlaceholderFile(animated), parseFileMode(mode));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (animated) {
                try {
                    // When convert returns false, the partly written output is deleted before the
                    // placeholder is served. That way the bad output is not reused on the next
                    // open.
                    if (!StickerConverter.convert(context, sticker, outputFile)) {
                        LogUtils.logError("open-file " + stickerFileName + " non animated sticker in animated pack, deleted:"+outputFile.delete());
                        return ParcelFileDescriptor.open(getPlaceholderFile(animated), parseFileMode(mode));
                    }
                } catch (IOException e) {
                    LogUtils.logError("open-file " + stickerFileName + " io exception creating sticker file");
                    try {
                        return ParcelFileDescriptor.open(getPlaceholderFile(animated), parseFileMode(mode));
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                try {
                    StickerConverter.convertStatic(sticker, outputFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.logInfo("open-file " + stickerFileName + " create from " + sticker);
        }
        // Still missing or too large after conversion: the placeholder asset is copied under the
        // sticker's cache name, so later opens reuse it without converting again.
        if (!outputFile.exists() || outputFile.length() > targetSize) {
            LogUtils.logError("open-file " + stickerFileName + " use placeholder");
            try (InputStream in = context.getAssets().open(getPlaceholderAssetName(animated));
                 FileOutputStream out = new FileOutputStream(outputFile)) {
                MediaFileUtils.copyStream(in, out);
            } catch (IOException e) {
                e.printStackTrace();
                // no partial file is served or reused; the open below then fails
                outputFile.delete();
            }
        }
        LogUtils.logInfo("open-file " + stickerFileName + " cached-exists:" + outputFile.exists() + " cached-length:" + outputFile.length());
        try {
            return ParcelFileDescriptor.open(outputFile, parseFileMode(mode));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // Nothing is set up here. Every file and map entry is created on first use.
        return true;
    }

    /**
     * The order must match the builder.add calls in queryPackMetadata, because MatrixCursor fills
     * the columns by position.
     */
    private static final String[] PACK_COLUMNS = {
            "sticker_pack_identifier",
            "sticker_pack_name",
            "sticker_pack_publisher",
            "sticker_pack_icon",
            "android_play_store_link",
            "image_data_version",
            "animated_sticker_pack"
    };

    /**
     * queryStickers fills only sticker_file_name.
     */
    private static final String[] STICKER_COLUMNS = {
            "sticker_file_name",
            "sticker_emoji"
    };

    private static final String[] OPENABLE_COLUMNS = {
            OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE
    };

    /**
     * Codes 1, 2 and 5 return cursors. Code 3 returns null because an icon has no rows. Code 4 and
     * any unmatched URI throw IllegalArgumentException.
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int code = uriMatcher.match(uri);
        if (code == 1) {
            return queryPackMetadata(uri.getLastPathSegment());
        } else if (code == 2) {
            return queryStickers(uri.getLastPathSegment());
        } else if (code == 3) {
            return null;
        } else if (code == 5) {
            String name = uri.getQueryParameter("name");
            return queryZipInfo(name);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(@NonNull Uri uri) {
        final int matchType = uriMatcher.match(uri);
        if (matchType == 1) {
            return "vnd.android.cursor.dir/vnd.com.renrevan.happylove.spnewprovider.sticker.packs";
        } else if (matchType == 2) {
            return "vnd.android.cursor.dir/vnd.com.renrevan.happylove.spnewprovider.sticker.items";
        } else if (matchType == 3) {
            return "image/png";
        } else if (matchType == 4) {
            return "image/webp";
        } else if (matchType == 5) {
            return "application/vnd.com.renrevan.packs-archive";
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Only codes 3, 4 and 5 open files, and only for reading: any mode other than "r" is refused,
     * so no caller can create, truncate or overwrite the zip or the cached files.
     */
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, String mode) {
        if (!"r".equals(mode)) throw new SecurityException("Read-only provider, mode " + mode);
        final Context context = getContext();
        if (context == null) return null;
        final int matchType = uriMatcher.match(uri);
        if (matchType == 3) {
            return openIconFile(uri, mode);
        } else if (matchType == 4) {
            return openStickerFile(uri, mode);
        } else if (matchType == 5) {
            // The zip is read from the files directory, not the cache. When it is absent, open
            // throws FileNotFoundException and null is returned.
            File outFile = new File(context.getFilesDir(), "stickers.zip");
            try {
                return ParcelFileDescriptor.open(outFile, parseFileMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            // Codes 1 and 2 are cursor URIs with no file behind them.
            return null;
        }
    }


}
