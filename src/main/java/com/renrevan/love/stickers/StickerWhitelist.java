/*
 * Decides whether a sticker pack, given by its identifier and its content provider authority, is
 * registered with both the com.whatsapp and com.whatsapp.w4b packages. isWhitelisted first
 * requires at least one of the two to be installed and enabled. It then asks each package through
 * queryWhitelist, which reads a whitelist-check content provider inside that package. A package
 * that is not enabled answers true, so a pack counts as whitelisted when every enabled package
 * reports it. Any exception during the check yields false.
 */
package com.renrevan.love.stickers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class StickerWhitelist {

    /**
     * Returns the enabled flag of the installed package; a package that is not found is logged and
     * gives false.
     */
    static boolean isAppEnabled(String appPackage, PackageManager pm) {

        try {
            ApplicationInfo info = pm.getApplicationInfo(appPackage, 0);
            if(info != null) {
                return info.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("=WhitelistCheck=", "name not found");
        }
        return false;
    }

    public static boolean isWhatsAppWhitelisted(
            Context context, String identifier,
            String stickerContentProviderAuthority) {

        return StickerWhitelist.queryWhitelist(
                context, identifier, "com.whatsapp",
                stickerContentProviderAuthority);
    }

    public static boolean isBusinessWhitelisted(
            Context context, String identifier,
            String stickerContentProviderAuthority) {
        return StickerWhitelist.queryWhitelist(
                context, identifier, "com.whatsapp.w4b",
                stickerContentProviderAuthority);
    }

    /**
     * Checks the enabled flag, so a package that is installed but disabled counts as not installed
     * here.
     */
    static boolean isWhatsAppInstalled(PackageManager pm) {
        return isAppEnabled("com.whatsapp", pm);
    }

    static boolean isBusinessInstalled(PackageManager pm) {
        return isAppEnabled("com.whatsapp.w4b", pm);
    }

    public static boolean isWhitelisted (
            Context context, String identifier,
            String stickerContentProviderAuthority) {

        // Any exception from the checks below, such as a provider that lacks the result column, is
        // swallowed and ends in false.
        try {
            if(!isWhatsAppInstalled(context.getPackageManager())
                    && !isBusinessInstalled(context.getPackageManager())) {
                return false;
            }

            // Both queries run even when the first is false. Because a package that is not enabled
            // answers true, when only one package is present the result rests on that package's
            // answer alone.
            boolean waWhitelisted = isWhatsAppWhitelisted(context, identifier,
                    stickerContentProviderAuthority);

            boolean businessWhitelisted = isBusinessWhitelisted(context, identifier,
                    stickerContentProviderAuthority);
            if(waWhitelisted && businessWhitelisted) {
                return true;
            } else {

                return false;
            }
        } catch(Exception e) {
        }

        return false;
    }

    private static boolean queryWhitelist(Context context,
                                          String identifier,
                                          String whatsAppPackageName,
                                          String stickerContentProviderAuthority) {
        PackageManager pm = context.getPackageManager();
        // An app that is not installed does not block the result.
        if (!StickerWhitelist.isAppEnabled(whatsAppPackageName, pm)) {
            return true;
        }

        // For com.whatsapp this gives the authority com.whatsapp.provider.sticker_whitelist_check.
        String whitelistCheckAuthority = whatsAppPackageName + ".provider.sticker_whitelist_check";

        ProviderInfo providerInfo = pm.resolveContentProvider(whitelistCheckAuthority,
                PackageManager.GET_META_DATA);

        // An enabled package that exposes no such provider counts as not whitelisted.
        if (providerInfo == null) {
            return false;
        }

        Uri queryUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(whitelistCheckAuthority)
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", stickerContentProviderAuthority)
                .appendQueryParameter("identifier", identifier)
                .build();

        try (Cursor cursor = context.getContentResolver().query(queryUri, null,
                null, null, null)) {
            // A null cursor or one with no rows gives false. Only the first row's result column is
            // read, and only the value 1 means whitelisted. Try-with-resources closes the cursor,
            // and a missing result column throws out of this method.
            if (cursor != null && cursor.moveToFirst()) {
                int whiteListCheckResultIndex = cursor.getColumnIndexOrThrow("result");
                return cursor.getInt(whiteListCheckResultIndex) == 1;
            }
        }

        return false;
    }
}
