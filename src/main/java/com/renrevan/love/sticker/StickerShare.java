/*
 * Shares sticker images with other apps and keeps a few related flags. A share copies the raw
 * drawable into the app cache as one fixed file, lsticker.jpg or lsticker.gif, and sets the
 * IS_USED preference. It then sends the file through a FileProvider content URI, either via a
 * chooser or straight to one package. If the cache copy fails, it falls back to shareViaChooser,
 * which copies to a per-name file under external storage; some failures are reported to Firebase
 * Analytics. Helpers resolve drawable ids from file names, build paths, show a two-option dialog
 * and read or write the RATE and IS_USED preferences.
 */
package com.renrevan.love.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.renrevan.happylove.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StickerShare {

    /**
     * Tries the cache copy and then the chooser. It falls back to the external copy when the cache
     * copy returns null or throws, and it also logs the exception class when sending the cache
     * file fails.
     */
    public static void shareSticker(Context context, int resId, String name) {
        try {
            File outFile;
            // This inner catch covers only the copy, including the exception getCacheDirPath
            // throws when the cache directory is missing.
            try{
                outFile = StickerShare.saveToCache(context, resId, name);
                // IS_USED is set as soon as a copy exists, before the chooser opens, so it stays
                // set even if the user cancels.
                if(outFile!=null)
                    setUsed(context, true);
                else {
                    shareViaChooser(context, resId, name);
                    return;
                }
            }catch (Exception e){
                shareViaChooser(context, resId, name);
                return;
            }
            shareFile(context, outFile);
        }catch (Exception e2)
        {
            // Fall back to sharing a file from external storage and report the failure
            shareViaChooser(context, resId, name);
            try {
                // Only the exception's simple class name is sent, e.g. "IllegalArgumentException".
                String message = e2.getClass().getSimpleName();
                logEvent(context, FirebaseAnalytics.Event.SELECT_CONTENT, "exception-clickToSend", message);
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
    }


    /**
     * Copies the sticker to external storage and shares it as a content URI typed image/*. Returns
     * without showing anything when the copy fails.
     */
    public static void shareViaChooser(Context context, int resId, String name) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File outFile = saveToExternal(context, resId, name);
        if (outFile == null)
            return;
        Uri uri = getFileUri(context, outFile);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.send_dialog_title)));
            // Logged only once the chooser has started; an ActivityNotFoundException skips the log
            // and shows a toast instead.
            StickerShare.logEvent(context, FirebaseAnalytics.Event.SELECT_CONTENT, "user_action", "clickToSendV5Before");
        } catch (android.content.ActivityNotFoundException ex) {
            Toast toast = Toast.makeText(context, "There are no social apps installed.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Same flow as shareSticker, but the cache copy goes straight to packageName with no chooser.
     * Every fallback still uses the chooser, not the named package.
     */
    public static void shareToPackage(Context context, int resId, String name, String packageName) {
        try {
            File outFile;
            try{
                outFile = StickerShare.saveToCache(context, resId, name);
                if(outFile!=null)
                    setUsed(context, true);
                else
                {
                    shareViaChooser(context, resId, name);
                    return;
                }
            }catch (Exception e){
                shareViaChooser(context, resId, name);
                return;
            }
            shareFileToPackage(context, outFile, packageName);
        }catch (Exception e2)
        {
            // Fall back to sharing a file from external storage and report the failure
            shareViaChooser(context, resId, name);
            try {
                String message = e2.getClass().getSimpleName();
                logEvent(context, FirebaseAnalytics.Event.SELECT_CONTENT, "exception-clickToSend", message);
            }catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Copies the raw resource to getExternalDir() + name, adding ".jpg" when name has no dot. A
     * file that already exists under that path is returned as is, without copying again. Returns
     * null on any copy error, after deleting the partial copy.
     */
    public static File saveToExternal(Context context, int resId, String name) {
        // Creates the Lov directory on first use; if it cannot be created, the copy below fails
        // and null is returned.
        File dir = new File(getExternalDir());
        if (!dir.exists())
            dir.mkdirs();
        String outPath = getExternalDir() + name;
        // e.g. "smile02_1" becomes .../Lov/smile02_1.jpg, while "sticker03_1.jpg" keeps its name.
        if (!outPath.contains("."))
            outPath += ".jpg";
        File outFile = new File(outPath);
        if (outFile.exists())
            return outFile;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(resId);
            outFile.createNewFile();
            out = new FileOutputStream(outPath);
            copyStream(in, out);
            // Closed here and set to null on the next line, so the catch below cannot close it a
            // second time.
            in.close();
            in = null;
            out.flush();
            out.close();
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            outFile.delete();
            outFile = null;
        }
        return outFile;
    }

    /**
     * Writes every sticker to the same cache file, so each call replaces the previous copy and a
     * URI handed out earlier now shows the new image. Returns null when the copy fails and throws
     * when the cache directory is unavailable.
     */
    public static File saveToCache(Context context, int resId, String name) throws Exception {
            File dir = new File(getCacheDirPath(context));
            if (!dir.exists())
                dir.mkdirs();
            String outPath;
            // Any name containing ".gif" is written to lsticker.gif; all others, with or without
            // an extension, go to lsticker.jpg, e.g. "smile_week_1" gives lsticker.jpg.
            if (name.indexOf(".gif") > -1)
                outPath = getCacheDirPath(context) + "lsticker.gif";
            else
                outPath = getCacheDirPath(context) + "lsticker.jpg";
            File outFile = new File(outPath);
            if (outFile.exists())
                outFile.delete();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = context.getResources().openRawResource(resId);
                outFile.createNewFile();
                out = new FileOutputStream(outPath);
                copyStream(in, out);
                in.close();
                in = null;
                out.flush();
                out.close();
            } catch (Exception e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                outFile = null;
            }
            return outFile;
    }


    /**
     * Copies at most 1024 bytes per read until read returns -1, e.g. a 2500-byte stream may arrive
     * as 1024, 1024 and 452 bytes. Neither stream is closed here, so the caller closes both.
     */
    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /**
     * Shows a list dialog whose first two items call firstListener and secondListener. Returns
     * false without showing anything when context is null or is a finishing Activity, and true
     * once the dialog is shown.
     */
    public static boolean showChoiceDialog(Context context, String title, String[] options,
                                           final DialogInterface.OnClickListener firstListener,
                                           final DialogInterface.OnClickListener secondListener){
        if(context == null)
            return false;
        if((context instanceof Activity) && ((Activity)context).isFinishing())
            return false;
        AlertDialog.Builder chooser = new AlertDialog.Builder(context);
        chooser.setTitle(title);
        chooser.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogInterface.OnClickListener listener;
                switch (which){
                    case 1:
                        listener = secondListener;
                        which = 1;
                        break;
                    case 0:
                        listener = firstListener;
                        which = 0;
                        break;
                    default:
                        // Only the first two options have listeners
                        return;
                }
                // The chosen listener receives the dialog and the tapped index, 0 or 1.
                listener.onClick(dialog, which);
            }
        });
        AlertDialog alert = chooser.create();
        alert.show();
        return true;

    }

    /**
     * Full weekday name for the current date in the default locale, e.g. "Monday".
     */
    public static String getWeekdayName()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        return  sdf.format(new Date());

    }

    /**
     * Drops everything from the first dot before the lookup, e.g. "sticker03_1.jpg" becomes
     * "sticker03_1". Returns 0 when the package has no drawable of that name.
     */
    public static int getDrawableId(Context context, String name) {
        Resources resources = context.getResources();
        int dotIndex = name.indexOf(".");
        String resourceName = name;
        if(dotIndex > -1)
            resourceName = name.substring(0, dotIndex);
        return resources.getIdentifier(resourceName, "drawable", context.getPackageName());
    }

    public static Uri getFileUri(Context context, File file) {
        // getUriForFile throws IllegalArgumentException for a file outside the paths configured
        // for this authority; the share methods catch that and fall back.
        return FileProvider.getUriForFile(context, "com.renrevan.happylove.fileprovider", file);
    }

    public static String getExternalDir() {
        // The trailing slash lets callers append a file name directly.
        return Environment.getExternalStorageDirectory() + "/Lov/";
    }

    /**
     * Throws a plain Exception when the cache directory is null or missing, which makes
     * saveToCache throw and sends callers to their fallback. The returned path ends with "/",
     * ready for a file name.
     */
    public static String getCacheDirPath(Context context) throws Exception {
        File file = context.getCacheDir();
        if(file == null || !file.exists())
            throw new Exception();
        return  file.getAbsolutePath() + "/";
    }

    /**
     * Returns a content URI for the cache copy, or null once the external-copy chooser fallback
     * has already run. An exception from getFileUri is logged under the event "Exception" with the
     * full class name.
     */
    public  static Uri getShareUri(Context context, int resId, String name)
    {
        try {
            File outFile;
            try{
                outFile = StickerShare.saveToCache(context, resId, name);
                if(outFile==null)
                {
                    StickerShare.shareViaChooser(context, resId, name);
                    return null;
                }
            }catch (Exception e){
                StickerShare.shareViaChooser(context, resId, name);
                return null;
            }
            return StickerShare.getFileUri(context, outFile);
        }catch (Exception e1)
        {
            StickerShare.shareViaChooser(context, resId, name);
            String ex = e1.getClass().getName();
            logEvent(context,  "Exception", "message", ex);
            return null;
        }

    }

    public static boolean isRated(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("RATE", false);
    }
    public static boolean isUsed(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("IS_USED", false);
    }

    public static void setRated(Context context, boolean value)
    {
        // commit writes to disk on the calling thread; its boolean result is ignored.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("RATE", value).commit();
    }
    public static void setUsed(Context context, boolean value)
    {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("IS_USED", value).commit();
    }

    /**
     * Wraps one key/value pair in a Bundle. Any failure is printed and swallowed here, so logging
     * does not interrupt the share that called it.
     */
    public static void logEvent(Context context, String event, String key, String value){
        try{
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null file is ignored. Otherwise the file's content URI goes into a chooser titled
     * send_dialog_title with read permission granted, and a toast is shown when no app can receive
     * it.
     */
    public static void shareFile(Context context, File outFile) {
            if(outFile == null)
                return;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            Uri uri = StickerShare.getFileUri(context, outFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.send_dialog_title)));

            } catch (android.content.ActivityNotFoundException ex) {
                Toast toast = Toast.makeText(context, "There are no social apps installed.", Toast.LENGTH_SHORT);
                toast.show();
            }
    }

    public static void shareFileToPackage(Context context, File outFile, String packageName) {
        if(outFile == null)
            return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri = StickerShare.getFileUri(context, outFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Limits delivery to this one app with no chooser; if it is missing or cannot take the
        // intent, startActivity throws ActivityNotFoundException and the toast below is shown.
        shareIntent.setPackage(packageName);
        try {
            context.startActivity(shareIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast toast = Toast.makeText(context, "There are no social apps installed.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
