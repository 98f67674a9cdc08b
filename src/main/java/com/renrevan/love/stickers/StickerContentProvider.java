/*
 * Answers WhatsApp's content queries for the packs bundled in assets. The packs are loaded once,
 * on the first request that needs them, and then searched by identifier. Metadata and sticker
 * queries build MatrixCursors from the matching pack. File requests open the asset only after its
 * name is checked against that pack's tray image and stickers. Writes are refused by returning
 * null or 0.
 */
package com.renrevan.love.stickers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.List;

/**
 * Serves the asset packs of contents.json as WhatsApp reads them: metadata/<id>, stickers/<id> and
 * the files stickers_asset/<id>/<file> (tray image or sticker) straight from assets/<id>/.
 */
public class StickerContentProvider extends ContentProvider {
  private static final String AUTHORITY = StickerPackListActivity.CONTENT_PROVIDER_AUTHORITY;
  private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    // Match codes 1 to 3 are reused by query, openAssetFile and getType to tell metadata,
    // sticker-list and file requests apart.
    uriMatcher.addURI(AUTHORITY, "metadata/*", 1);
    uriMatcher.addURI(AUTHORITY, "stickers/*", 2);
    uriMatcher.addURI(AUTHORITY, "stickers_asset/*/*", 3);
  }

  private static final String[] PACK_COLUMNS = {
      "sticker_pack_identifier",
      "sticker_pack_name",
      "sticker_pack_publisher",
      "sticker_pack_icon",
      "android_play_store_link",
      "image_data_version",
      "animated_sticker_pack"
  };

  private static final String[] STICKER_COLUMNS = {
      "sticker_file_name",
      "sticker_emoji"
  };

  private List<StickerPack> stickerPacks;

  @Override
  public boolean onCreate() {
    return true;
  }

  /**
   * Synchronized because provider calls can arrive on several binder threads at once. A failed
   * load leaves stickerPacks null, so the next call tries again.
   */
  private synchronized StickerPack findPack(String identifier) {
    if (stickerPacks == null) {
      stickerPacks = StickerPackLoader.loadStickerPacks(getContext());
    }
    if (stickerPacks != null) {
      for (StickerPack pack : stickerPacks) {
        if (pack.identifier.equals(identifier)) return pack;
      }
    }
    return null;
  }

  @Override
  public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    final int code = uriMatcher.match(uri);
    if (code != 1 && code != 2) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // For codes 1 and 2 the last segment is the pack identifier; an unknown identifier gives a
    // null cursor rather than an exception.
    StickerPack pack = findPack(uri.getLastPathSegment());
    if (pack == null) return null;
    if (code == 1) {
      MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
      cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile,
          "https://play.google.com/store/apps/details?id=com.renrevan.happylove",
          pack.imageDataVersion, pack.animatedStickerPack ? 1 : 0});
      return cursor;
    }
    MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
    for (Sticker sticker : pack.getStickers()) {
      // Emojis are joined with commas, so [a, b] becomes "a,b" and an empty list becomes an empty
      // string.
      cursor.addRow(new Object[]{sticker.imageFile, TextUtils.join(",", sticker.emojis)});
    }
    return cursor;
  }

  /**
   * Only the tray image and the stickers that contents.json lists for the pack are opened.
   */
  @Override
  public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) {
    if (uriMatcher.match(uri) != 3) return null;
    List<String> segments = uri.getPathSegments();
    // The segments are stickers_asset, the pack id and the file name, in that order.
    StickerPack pack = findPack(segments.get(1));
    String fileName = segments.get(2);
    if (pack == null) return null;
    // The name must equal the tray image or a listed sticker, which keeps any other asset from
    // being read through this provider.
    boolean listed = fileName.equals(pack.trayImageFile);
    for (Sticker sticker : pack.getStickers()) {
      listed |= fileName.equals(sticker.imageFile);
    }
    if (!listed) return null;
    try {
      // openFd works only for assets stored uncompressed in the APK; a compressed one throws
      // IOException, and the caller gets null.
      return getContext().getAssets().openFd(pack.identifier + "/" + fileName);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  @Override
  public String getType(@NonNull Uri uri) {
    final int code = uriMatcher.match(uri);
    if (code == 1) {
      return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
    } else if (code == 2) {
      return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
    } else if (code == 3) {
      // The type is chosen by extension alone: any name not ending in .png is reported as WebP.
      return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
    }
    throw new IllegalArgumentException("Unknown URI " + uri);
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
}
