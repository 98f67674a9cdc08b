/*
 * Answers two questions for the sticker pack screens: whether a WhatsApp app that can run the
 * whitelist check is present, and which content URI serves a pack's tray icon. Both methods are
 * static and keep no state; one queries the PackageManager, the other only assembles a URI.
 */
package com.renrevan.lovestickerswautils.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * What the pack screens ask about WhatsApp and the sticker providers. Whether a pack is added is
 * answered by com.renrevan.love.stickers.StickerWhitelist.isWhitelisted.
 */
public class ContentProviderUtils {

    /**
     * 0: WhatsApp (or WhatsApp Business) is installed and answers the whitelist check, 1: it is
     * installed but too old to have that check, 2: neither is installed.
     */
    public static int getInstallState(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        // Both packages are tried in order, and the first one that has the whitelist provider
        // wins; e.g. plain WhatsApp without the provider plus WhatsApp Business with it still
        // gives 0.
        for (String pkg : new String[]{"com.whatsapp", "com.whatsapp.w4b"}) {
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                // A disabled app counts as absent, so having only disabled copies gives 2.
                if (!info.enabled) continue;
                installed = true;
                if (pm.resolveContentProvider(pkg + ".provider.sticker_whitelist_check", 0) != null) {
                    return 0;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed ? 1 : 2;
    }

    /**
     * The tray icon of a pack as the provider with this authority serves it.
     */
    public static Uri buildProviderUri(Context context, String packId, String authority) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority)
                .appendPath("stickers_asset").appendPath(packId).appendPath("icon").build();
    }
}
