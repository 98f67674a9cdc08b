/*
 * Robolectric tests for the sticker content provider at the spnewprovider authority, with native
 * graphics so that real PNG decoding and WebP encoding run. createPack runs before each test: it
 * writes pack info and two 300 x 300 PNGs into cacheDir/Stickers/1, then asks StickerPack for the
 * folder's id, which every URI carries. Queries return pack metadata and sticker names, and
 * openInputStream serves the tray icon and converted stickers. A separate share_pack path serves a
 * zip from filesDir, read-only. Sticker names the provider can't serve get the static.webp asset
 * instead.
 */
package com.renrevan.love.activities.stickerprovider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SProviderTest {
    private static final String BASE = "content://com.renrevan.happylove.spnewprovider/";
    private Context context;
    private ContentResolver resolver;
    private File dir;
    private String id;

    @Before
    public void createPack() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        dir = new File(context.getCacheDir(), "Stickers/1");
        dir.mkdirs();
        StickerPack.writePackInfo(dir, "Love", "LS");
        for (String name : new String[]{"a.png", "b.png"}) {
            // a red heart-like square on white, as the built-in stickers are
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            // A 100 x 100 red square sits in the middle of the white 300 x 300 image, so the
            // centre of any scaled copy stays red while the edges stay white.
            for (int x = 100; x < 200; x++) for (int y = 100; y < 200; y++) bitmap.setPixel(x, y, Color.RED);
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The escaping-id test later overwrites this id through the sp_ids preference, which is
        // keyed by the folder's absolute path.
        id = new StickerPack(dir).getOrCreateId(context);
    }

    /**
     * Reads a provider URI fully into memory; read returns -1 at the end of the stream, which ends
     * the loop.
     */
    private byte[] read(String path) throws Exception {
        try (InputStream in = resolver.openInputStream(Uri.parse(BASE + path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /**
     * The same copy loop over a packaged asset, used to compare placeholders byte for byte.
     */
    private byte[] asset(String name) throws Exception {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void servesMetadataAndStickerNamesPaddedToThree() {
        try (Cursor c = resolver.query(Uri.parse(BASE + "metadata/" + id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Column 0 is the id, column 1 the title, column 2 the second value given to
            // writePackInfo and column 3 the tray name "icon"; column 6 reads 0.
            assertEquals(id, c.getString(0));
            assertEquals("Love", c.getString(1));
            assertEquals("LS", c.getString(2));
            assertEquals("icon", c.getString(3));
            assertEquals(0, c.getInt(6));
        }
        try (Cursor c = resolver.query(Uri.parse(BASE + "stickers/" + id), null, null, null, null)) {
            // Two sticker files give three rows: the real names come first, and the list is padded
            // with "invalid" up to three.
            assertEquals(3, c.getCount());
            c.moveToPosition(0);
            // Each real name is 36 characters long, the length of a UUID in its usual text form.
            assertEquals(36, c.getString(0).length());
            c.moveToPosition(2);
            assertEquals("invalid", c.getString(0));
        }
        // An id that matches no folder gives null, not an empty cursor.
        assertNull(resolver.query(Uri.parse(BASE + "metadata/unknown"), null, null, null, null));
        // Only the icon is typed PNG; any other asset name, handed out or not, is typed WebP.
        assertEquals("image/png", resolver.getType(Uri.parse(BASE + "stickers_asset/" + id + "/icon")));
        assertEquals("image/webp", resolver.getType(Uri.parse(BASE + "stickers_asset/" + id + "/x")));
    }

    @Test
    public void servesTheIconClearedAndEachStickerAsWebpOrThePlaceholder() throws Exception {
        // opened before any query, as after a restart: the still placeholder
        assertArrayEquals(asset("static.webp"), read("stickers_asset/" + id + "/invalid"));
        byte[] png = read("stickers_asset/" + id + "/icon");
        Bitmap icon = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The 300 px source comes back as 96 x 96, with white cleared to transparent at the corner
        // and red kept at the centre (48, 48).
        assertEquals(96, icon.getWidth());
        assertEquals(96, icon.getHeight());
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        assertEquals(Color.RED, icon.getPixel(48, 48));

        String uuid, second;
        try (Cursor c = resolver.query(Uri.parse(BASE + "stickers/" + id), null, null, null, null)) {
            c.moveToFirst();
            uuid = c.getString(0);
            c.moveToNext();
            second = c.getString(0);
        }
        byte[] sticker = read("stickers_asset/" + id + "/" + uuid);
        // Bytes 8 to 11 of a RIFF WebP file spell WEBP, and the output must stay within 100 KiB
        // and be 512 px wide.
        assertEquals("WEBP", new String(sticker, 8, 4, "US-ASCII"));
        assertTrue(sticker.length <= 100 * 1024);
        assertEquals(512, BitmapFactory.decodeByteArray(sticker, 0, sticker.length).getWidth());
        // a sticker the converter can't read gets the still placeholder
        for (String name : new String[]{"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(new byte[]{1, 2, 3});
            }
        }
        // The query handed out this name, but it is first opened only after both files were
        // overwritten, so its conversion fails and the placeholder comes back.
        assertArrayEquals(asset("static.webp"), read("stickers_asset/" + id + "/" + second));
        // a name the provider never handed out gets the still placeholder
        assertArrayEquals(asset("static.webp"), read("stickers_asset/" + id + "/invalid"));
    }

    @Test
    public void rejectsIdsThatEscapeTheCacheFolder() throws Exception {
        String escaping = "../../../escaped";
        // commit writes the preference synchronously, so the provider sees the escaping id at
        // once.
        context.getSharedPreferences("sp_ids", 0).edit().putString(dir.getAbsolutePath(), escaping).commit();
        String uuid;
        // Uri.encode keeps the slashes of the id inside a single path segment.
        try (Cursor c = resolver.query(Uri.parse(BASE + "stickers/" + Uri.encode(escaping)), null, null, null, null)) {
            c.moveToFirst();
            uuid = c.getString(0);
        }
        // Even with a sticker name the query just handed out, the asset for the escaping id is the
        // placeholder, and its icon centre is 0xFFE0E0E0, not the pack's red.
        assertArrayEquals(asset("static.webp"), read("stickers_asset/" + Uri.encode(escaping) + "/" + uuid));
        Bitmap icon = BitmapFactory.decodeStream(resolver.openInputStream(Uri.parse(BASE + "stickers_asset/" + Uri.encode(escaping) + "/icon")));
        assertEquals(0xFFE0E0E0, icon.getPixel(48, 48));
    }

    @Test
    public void sharesThePackZipAndRefusesUnknownPaths() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "stickers.zip"))) {
            // Four bytes give a known size to check against the query's size column and against
            // the length read back.
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        try (Cursor c = resolver.query(Uri.parse(BASE + "share_pack?name=Love"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The name query parameter becomes the display name, with .zip appended.
            assertEquals("Love.zip", c.getString(0));
            assertEquals(4, c.getLong(1));
        }
        assertEquals(4, read("share_pack").length);
        try {
            // Opening for writing throws SecurityException, and the unchanged length afterwards
            // shows that the refused attempt did not truncate the file.
            resolver.openOutputStream(Uri.parse(BASE + "share_pack"));
            throw new AssertionError("zip opened for writing");
        } catch (SecurityException expected) {
        }
        assertEquals(4, read("share_pack").length);
        assertEquals("application/vnd.com.renrevan.packs-archive", resolver.getType(Uri.parse(BASE + "share_pack")));
        try {
            // An unmatched path throws IllegalArgumentException, unlike an unknown id, which gives
            // null.
            resolver.query(Uri.parse(BASE + "other/" + id), null, null, null, null);
            throw new AssertionError("unknown path answered");
        } catch (IllegalArgumentException expected) {
        }
    }
}
