/*
 * Reads the sticker pack list from the contents.json asset and builds content URIs for single
 * sticker files served by the app's provider.
 */
package com.renrevan.love.stickers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;

public class StickerPackLoader {

  /**
   * Returns null when the asset cannot be opened or parsed, or when the parser's result is not an
   * ArrayList, because every exception is caught here.
   */
  public static ArrayList<StickerPack> loadStickerPacks(Context context) {

    ArrayList<StickerPack> stickerPackList = null;
    try (InputStream contentsInputStream = context.getAssets().open("contents.json")) {
      stickerPackList = (ArrayList<StickerPack>) StickerPackParser.parse(contentsInputStream);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return stickerPackList;
  }

  static Uri buildStickerUri(String identifier, String name) {
    return new Uri.Builder()
        .scheme(ContentResolver.SCHEME_CONTENT)
        .authority("com.renrevan.happylove.stickercontentprovider")
        .appendPath("stickers_asset")
        .appendPath(identifier)
        .appendPath(name)
        .build();
  }
}
