/*
 * Stand-in for WhatsApp, the host program that reads the app's sticker packs and can't be had here.
 * install() makes the package com.whatsapp present under Robolectric with an activity for
 * com.whatsapp.intent.action.ENABLE_STICKER_PACK, which reads the pack through the provider named
 * in the intent (metadata, stickers, each file) and records it, and the whitelist provider
 * com.whatsapp.provider.sticker_whitelist_check, which answers from what was recorded.
 */
package com.whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Registers the package com.whatsapp under Robolectric with an add-pack activity and a whitelist
 * provider that share the static set added. The activity queries the caller's provider for
 * metadata and stickers and reads one byte of the icon and of each sticker file. It records
 * authority/identifier only when every read succeeds and at least 3 stickers came back, and the
 * provider then answers 1 for a recorded pack and 0 otherwise. The activity checks only that
 * minimum and that no file is empty, while the real host app also limits a pack to 30 stickers and
 * checks each image's format and size.
 */
public final class WhatsAppStandIn {
    public static final String PACKAGE = "com.whatsapp";
    public static final String ACTION = "com.whatsapp.intent.action.ENABLE_STICKER_PACK";
    public static final String WHITELIST_AUTHORITY = "com.whatsapp.provider.sticker_whitelist_check";

    /** Packs read and added, as "authority/identifier". */
    static final Set<String> added = new HashSet<>();

    private WhatsAppStandIn() {
    }

    public static void install() {
        added.clear();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.enabled = true;
        pm.installPackage(info);

        ComponentName activity = new ComponentName(PACKAGE, EnableStickerPackActivity.class.getName());
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);

        ProviderInfo provider = pm.addProviderIfNotPresent(new ComponentName(PACKAGE, WhitelistProvider.class.getName()));
        provider.authority = WHITELIST_AUTHORITY;
        pm.addOrUpdateProvider(provider);
        Robolectric.setupContentProvider(WhitelistProvider.class, WHITELIST_AUTHORITY);
    }

    /**
     * Hands the add request that the caller sent last (directly or through a chooser) to the
     * stand-in's activity and gives its result back to the caller. Returns the result code.
     */
    public static int answer(Activity caller) {
        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        Intent request = sent.intent;
        if (Intent.ACTION_CHOOSER.equals(request.getAction())) {
            request = request.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        Activity whatsApp = Robolectric.buildActivity(EnableStickerPackActivity.class, new Intent(request)).setup().get();
        ShadowActivity result = shadowOf(whatsApp);
        shadowOf(caller).receiveResult(sent.intent, result.getResultCode(), result.getResultIntent());
        return result.getResultCode();
    }

    public static class EnableStickerPackActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            String id = getIntent().getStringExtra("sticker_pack_id");
            String authority = getIntent().getStringExtra("sticker_pack_authority");
            try {
                Uri base = new Uri.Builder().scheme("content").authority(authority).build();
                String icon;
                try (Cursor c = getContentResolver().query(base.buildUpon().appendPath("metadata").appendPath(id).build(), null, null, null, null)) {
                    if (c == null || !c.moveToFirst()) throw new IOException("no metadata for " + id);
                    icon = c.getString(c.getColumnIndexOrThrow("sticker_pack_icon"));
                }
                readFile(base, id, icon);
                int count = 0;
                try (Cursor c = getContentResolver().query(base.buildUpon().appendPath("stickers").appendPath(id).build(), null, null, null, null)) {
                    while (c != null && c.moveToNext()) {
                        readFile(base, id, c.getString(c.getColumnIndexOrThrow("sticker_file_name")));
                        count++;
                    }
                }
                if (count < 3) throw new IOException("fewer than 3 stickers in " + id);
                added.add(authority + "/" + id);
                setResult(RESULT_OK);
            } catch (Exception e) {
                setResult(RESULT_CANCELED, new Intent().putExtra("validation_error", String.valueOf(e.getMessage())));
            }
            finish();
        }

        private void readFile(Uri base, String id, String name) throws IOException {
            Uri uri = base.buildUpon().appendPath("stickers_asset").appendPath(id).appendPath(name).build();
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                if (in == null || in.read(new byte[1]) < 1) throw new IOException("empty file " + uri);
            }
        }
    }

    public static class WhitelistProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (!"is_whitelisted".equals(uri.getLastPathSegment())) return null;
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            String key = uri.getQueryParameter("authority") + "/" + uri.getQueryParameter("identifier");
            cursor.addRow(new Object[]{added.contains(key) ? 1 : 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
}
