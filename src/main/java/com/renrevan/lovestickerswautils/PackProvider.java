/*
 * Answers WhatsApp's requests for user-made packs, each found by id through StickerPack.findById.
 * query reports pack metadata, or up to 30 sticker rows padded to 3. openFile builds the requested
 * file in the cache directory: either a 96x96 PNG icon from the first sticker or a WebP converted
 * from the sticker file. It rebuilds the file only when it is missing or older than its source.
 * Any file that cannot be made, or comes out too large, is replaced by a bundled placeholder
 * image.
 */
package com.renrevan.lovestickerswautils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.renrevan.lovestickerswautils.model.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Serves the user's own packs (StickerPack folders, found by the id that getIdentifier handed out)
 * to WhatsApp: metadata/<id>, stickers/<id>, stickers_asset/<id>/icon and
 * stickers_asset/<id>/<file>, each sticker converted to WebP by StickerConverter into the cache.
 */
public class PackProvider extends ContentProvider {
    static final String AUTHORITY = "com.renrevan.lovestickerswautilshappylove.provider";
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "metadata/*", 1);
        uriMatcher.addURI(AUTHORITY, "stickers/*", 2);
        // The literal icon route is registered before the wildcard at the same depth, so a file
        // segment named icon resolves to code 3.
        uriMatcher.addURI(AUTHORITY, "stickers_asset/*/icon", 3);
        uriMatcher.addURI(AUTHORITY, "stickers_asset/*/*", 4);
    }

    private static final String[] PACK_COLUMNS = {
            "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher",
            "sticker_pack_icon", "android_play_store_link", "image_data_version",
            "animated_sticker_pack"
    };

    private static final String[] STICKER_COLUMNS = {"sticker_file_name", "sticker_emoji"};

    /** Names of the rows that pad a pack to WhatsApp's minimum of 3; they serve the placeholder. */
    private static final String PLACEHOLDER = "placeholder";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Context context = getContext();
        int code = uriMatcher.match(uri);
        if (code != 1 && code != 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String id = uri.getLastPathSegment();
        StickerPack pack = StickerPack.findById(context, id);
        // A pack whose folder is gone is treated as unknown and yields a null cursor.
        if (pack == null || !pack.directory.isDirectory()) {
            return null;
        }
        if (code == 1) {
            MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
            // The icon column holds the literal name icon, which WhatsApp then requests as
            // stickers_asset/<id>/icon. An empty author shows as You, and the version is the
            // number from StickerPack.getVersion, given as text.
            cursor.addRow(new Object[]{id, pack.getName(context),
                    TextUtils.isEmpty(pack.author) ? "You" : pack.author, "icon",
                    "https://play.google.com/store/apps/details?id=com.renrevan.happylove",
                    Long.toString(StickerPack.getVersion(context, pack.directory)),
                    pack.isAllAnimated(context) ? 1 : 0});
            return cursor;
        }
        // at most 30 stickers, padded with placeholders up to 3
        MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
        int count = Math.min(pack.getStickerCount(), 30);
        for (int i = 0; i < count; i++) {
            // Rows are the first count files, with the emoji left null.
            cursor.addRow(new Object[]{pack.files[i].getName(), null});
        }
        // Padding example: a one-sticker pack yields rows for its file, placeholder1 and
        // placeholder2, since i starts at count.
        for (int i = count; i < 3; i++) {
            cursor.addRow(new Object[]{PLACEHOLDER + i, null});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case 2:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case 3:
                return "image/png";
            case 4:
                return "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Context context = getContext();
        int code = uriMatcher.match(uri);
        List<String> segments = uri.getPathSegments();
        if (code != 3 && code != 4) {
            throw new FileNotFoundException(uri.toString());
        }
        String id = segments.get(1);
        String name = segments.get(2);
        StickerPack pack = StickerPack.findById(context, id);
        // Rejecting names that contain / or start with a dot keeps the lookup inside the pack
        // directory and away from hidden files and "..".
        if (pack == null || pack.isEmpty() || name.contains("/") || name.startsWith(".")) {
            throw new FileNotFoundException(uri.toString());
        }
        // One answer for the whole pack picks the converter, the size limit and the placeholder
        // asset for every sticker.
        boolean animated = pack.isAllAnimated(context);
        File out;
        if (code == 3) {
            out = new File(context.getCacheDir(), id + "_icon.png");
            // Because the check compares modification times, replacing the first sticker refreshes
            // the icon on the next request without clearing the cache.
            if (!out.exists() || out.lastModified() < pack.files[0].lastModified()) {
                writeIcon(pack.files[0], out);
            }
        } else {
            out = new File(context.getCacheDir(), id + "_" + name + ".webp");
            File sticker = new File(pack.directory, name);
            // Padding rows such as placeholder1 have no file in the folder and land here, getting
            // the placeholder copied afresh on each request.
            if (!sticker.isFile()) {
                copyPlaceholder(context, animated, out);
            } else if (!out.exists() || out.lastModified() < sticker.lastModified()) {
                try {
                    if (animated) {
                        StickerConverter.convert(context, sticker, out);
                    } else {
                        StickerConverter.convertStatic(sticker, out);
                    }
                } catch (Exception e) {
                    // A conversion failure is only logged; the check below then swaps in the
                    // placeholder if no output exists.
                    LogUtils.logErrorWithException("open-file " + name, e);
                }
                // The size limits are 500 KB for animated and 100 KB for static: a 120 KB static
                // result is 122880 bytes, over 102400, so it is replaced. A cached file that is
                // already up to date skips this check.
                if (!out.exists() || out.length() > (animated ? 500 * 1024 : 100 * 1024)) {
                    copyPlaceholder(context, animated, out);
                }
            }
        }
        return ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The 96x96 PNG tray icon from the pack's first sticker. */
    private static void writeIcon(File source, File out) throws FileNotFoundException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new FileNotFoundException(source.getAbsolutePath());
        }
        // Scales to exactly 96x96, whatever the source's aspect ratio.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
        FileOutputStream stream = new FileOutputStream(out);
        scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
        MediaFileUtils.closeQuietly(stream);
    }

    private static void copyPlaceholder(Context context, boolean animated, File out) throws FileNotFoundException {
        InputStream in = null;
        FileOutputStream stream = null;
        try {
            in = context.getAssets().open(animated ? "anstatic2.webp" : "static.webp");
            stream = new FileOutputStream(out);
            MediaFileUtils.copyStream(in, stream);
        } catch (IOException e) {
            // Rethrown as FileNotFoundException because that is the only checked exception
            // openFile may throw.
            throw new FileNotFoundException(e.getMessage());
        } finally {
            MediaFileUtils.closeQuietly(in);
            MediaFileUtils.closeQuietly(stream);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
