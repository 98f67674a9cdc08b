/*
 * Queries the sticker content provider through the app's ContentResolver the way WhatsApp does:
 * pack metadata and sticker rows come back as cursors and image bytes as streams, while unknown
 * packs and unlisted files are refused.
 */
package com.renrevan.love.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
  /**
   * Authority and root for every query; the path segment after it chooses metadata, stickers or
   * stickers_asset.
   */
  private static final String BASE = "content://com.renrevan.happylove.stickercontentprovider/";
  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

  @Test
  public void servesMetadataStickersAndFilesAsWhatsAppReadsThem() throws Exception {
    try (Cursor metadata = resolver.query(Uri.parse(BASE + "metadata/love2"), null, null, null, null)) {
      assertTrue(metadata.moveToFirst());
      assertEquals("Sweet Words", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_name")));
      assertEquals("tray.png", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_icon")));
    }
    try (Cursor stickers = resolver.query(Uri.parse(BASE + "stickers/love2"), null, null, null, null)) {
      assertEquals(5, stickers.getCount());
      stickers.moveToLast();
      assertEquals("w5.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
    }
    for (String file : new String[]{"w5.webp", "tray.png"}) {
      // The URIs come from StickerPackLoader.buildStickerUri, so the test reads files through the
      // same URI shape the app publishes; reading at least one byte proves the asset is served.
      try (InputStream in = resolver.openInputStream(StickerPackLoader.buildStickerUri("love2", file))) {
        assertTrue(in.read(new byte[16]) > 0);
      }
    }
    // An identifier that names no pack gives a null cursor rather than an empty one.
    assertNull(resolver.query(Uri.parse(BASE + "metadata/nopack"), null, null, null, null));
  }

  @Test
  public void refusesFilesThePackDoesNotList() throws Exception {
    // Covers an encoded parent-directory escape, a file name past the pack's five stickers, and an
    // unknown pack; returning null and throwing FileNotFoundException both count as a refusal.
    for (String path : new String[]{"love2/..%2Fcontents.json", "love2/w6.webp", "nopack/w1.webp"}) {
      try {
        assertNull(resolver.openAssetFileDescriptor(Uri.parse(BASE + "stickers_asset/" + path), "r"));
      } catch (FileNotFoundException expected) {
      }
    }
  }
}
