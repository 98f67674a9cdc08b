/*
 * Static helpers for media and file work: grouping the device's stored images into albums, listing
 * image paths, hashing text or file contents with MD5, deleting and sorting files, unpacking a zip
 * stream into a directory, and reading or copying streams. The methods keep no shared state and
 * can be called in any order. bytesToHex turns the digests of both MD5 helpers into text, and
 * md5Files closes each input through closeQuietly. loadGalleryAlbums and getImagePaths both query
 * the external MediaStore image table through the given Context's content resolver.
 */
package com.renrevan.lovestickerswautils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.renrevan.happylove.R;
import com.renrevan.lovestickerswautils.model.LogUtils;
import com.renrevan.lovestickerswautils.model.StickerImage;
import com.renrevan.lovestickerswautils.model.ImagePack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MediaFileUtils {
    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the last dot
     * sits before the last separator, e.g. "/a.b/c" gives lastDot 2 and lastSlash 4, so "", while
     * "/a/c.png" gives "png".
     */
    public static String getFileExtension(String filePath) {
        int lastDot = filePath.lastIndexOf('.');
        int lastSlash = filePath.lastIndexOf(File.separator);
        // A dot inside a directory name is not treated as an extension.
        if (lastSlash > lastDot) {
            lastDot = -1;
        }
        if (lastDot >= 0) {
            return filePath.substring(lastDot + 1);
        }
        return "";
    }

    /**
     * Builds the album list: index 0 is an all-photos pack with id 0, followed by one pack per
     * bucket in first-seen order. Rows come newest-taken first, so each pack's cover is its newest
     * kept image.
     */
    public static List<ImagePack> loadGalleryAlbums(Context context, List<StickerImage> allStickers) {
        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.ORIENTATION,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.MIME_TYPE,
        };

        final List<ImagePack> albums = new ArrayList<>();
        // Maps bucket id to its pack so later images of the same bucket join it, while albums
        // keeps insertion order.
        Map<Integer, ImagePack> map = new HashMap<>();

        ImagePack allPhotosAlbum = new ImagePack();
        allPhotosAlbum.setId(0);
        allPhotosAlbum.setName(context.getResources().getString(R.string.all_photo));
        allPhotosAlbum.setStickers(new ArrayList<>());

        // The all-photos pack is added before the query, so it is returned even when the query
        // fails or finds nothing.
        albums.add(0, allPhotosAlbum);

        Cursor cursor = null;

        try {
            // Empty selection with null arguments matches all images, sorted by DATE_TAKEN
            // descending.
            cursor = MediaStore.Images.Media.query(
                    context.getContentResolver(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    "",
                    null,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

            if (cursor != null) {
                // Column indexes are found by their position in projection, so reordering
                // projection changes which columns are read.
                int bucketNameIndex = cursor.getColumnIndex(projection[2]);
                int imageIdCol = cursor.getColumnIndex(projection[0]);
                int bucketidIndex = cursor.getColumnIndex(projection[1]);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(bucketidIndex);
                    String name = cursor.getString(bucketNameIndex);
                    int pathIndex = cursor.getColumnIndex(projection[3]);
                    int imageid = cursor.getInt(imageIdCol);
                    // The item URI is built from the external files table plus the image's _ID.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), imageid);

                    if (uri == null) {
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(Integer.toString(imageid)).build();
                    }

                    String fpath = cursor.getString(pathIndex);

                    File file = new File(fpath);
                    // Files that are missing or have zero length are skipped, so they add no
                    // image, pack or cover.
                    if (!file.exists() || file.length() <= 0) {
                        continue;
                    }

                    StickerImage face = new StickerImage();
                    // The position holds the image's media id, not a list index.
                    face.setPosition(imageid);
                    face.setUri(uri);

                    // The first kept row becomes the all-photos cover, which given the sort is the
                    // newest image.
                    if (allPhotosAlbum.getCover() == null) {
                        allPhotosAlbum.setCover(face);
                    }
                    allPhotosAlbum.getStickers().add(face);

                    ImagePack album = map.get(id);
                    // A bucket seen for the first time gets this image as cover and is appended
                    // after the existing packs.
                    if (album == null) {
                        album = new ImagePack();
                        album.setStickers(new ArrayList<>());
                        album.setId(id);
                        album.setName(name);
                        album.setCover(face);

                        map.put(id, album);
                        albums.add(album);
                    }

                    // Every kept image therefore appears twice: in the all-photos pack and in its
                    // bucket's pack.
                    album.getStickers().add(face);
                }
            }
        } catch (Exception e) {
            // A failure mid-scan is only logged; the packs built so far are still returned.
            LogUtils.logThrowable(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        List<ImagePack> result = new ArrayList<>();
        result.addAll(albums);
        return result;
    }

    /**
     * 递归删除文件夹
     *
     * @param fileOrDirectory 文件夹
     * @return 成功或失败
     */
    public static boolean deleteRecursively(File fileOrDirectory) {
        // Children are deleted depth first; the first failure returns false and leaves the
        // remaining entries in place. If listing returns null, deleting the directory itself is
        // still attempted.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (!deleteRecursively(file)) {
                        return false;
                    }
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * 16进制字节转字符串
     *
     * @param bytes 字节
     * @return 字符串
     */
    private static String bytesToHex(final byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xFF maps negative bytes to 0–255, e.g. byte -1 gives "ff" and byte 10
            // gives "a", padded to "0a", so each byte yields two lowercase hex digits.
            String hex = Integer.toHexString(0x00FF & aByte);
            while (hex.length() < 2) {
                hex = "0" + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Reads to end of stream in 16 KB chunks and returns the bytes, or null after logging an
     * IOException; the stream is not closed here, so the caller still owns it.
     */
    static byte[] readStreamBytes(final InputStream inputStream) {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(16384);
        try {
            int count;
            byte[] buffer = new byte[16384];

            while ((count = inputStream.read(buffer)) != -1) {
                byteOutput.write(buffer, 0, count);
            }
            byteOutput.flush();
            return byteOutput.toByteArray();
        } catch (IOException e) {
            LogUtils.logErrorWithException("Error reading data from stream", e);
            return null;
        }
    }

    /**
     * 字符串md5
     *
     * @param text 字符串
     * @return md5字符串
     */
    public static String md5(final String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it; the result is 32 lowercase hex characters, or an empty string if MD5 is
            // unavailable.
            digest.update(text.getBytes());
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * 文件md5
     *
     * @param files 文件
     * @return md5字符串
     */
    public static String md5Files(File[] files) {
        // One digest runs over all files in array order, so the result is the MD5 of their
        // concatenated contents and changes if the order changes; any missing or unreadable file
        // makes it return null.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int len;

            for (File file : files) {
                BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                try {
                    byte[] buffer = new byte[4096];

                    len = 0;
                    // Reading continues until read returns -1; only positive counts feed the
                    // digest.
                    while (len != -1) {
                        len = inputStream.read(buffer);
                        if (len > 0) {
                            digest.update(buffer, 0, len);
                        }
                    }
                } finally {
                    // Each file's stream is closed before the next file is opened, including when
                    // a read throws.
                    closeQuietly(inputStream);
                }
            }

            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void sortByModifiedTime(List<File> filelist) {
        // Each file's modification time is read once into the map, so the comparator sees fixed
        // values for the whole sort.
        final Map<File, Long> lastModifiedTimes = new HashMap<File, Long>(filelist.size(), 1.0f);
        for (File file : filelist) {
            lastModifiedTimes.put(file, Long.valueOf(file.lastModified()));
        }
        // Sorts in place, oldest modification time first.
        Collections.sort(filelist, new ModifiedTimeComparator(lastModifiedTimes));
    }

    static class ModifiedTimeComparator implements Comparator<File> {
        final Map lastModifiedTimes;

        ModifiedTimeComparator(Map map) {
            lastModifiedTimes = map;
        }

        @Override
        public int compare(File first, File second) {
            // Both files must be keys in the map; a missing key unboxes null and throws
            // NullPointerException.
            long ts1 = ((Long) lastModifiedTimes.get(first)).longValue();
            long ts2 = ((Long) lastModifiedTimes.get(second)).longValue();

            if (ts1 > ts2)
                return 1;

            // Returns 1 when first is newer, -1 when older and 0 when equal, which gives ascending
            // order.
            return ts1 != ts2 ? -1 : 0;
        }
    }

    /**
     * 解压zip文件
     *
     * @param zis           zip文件输入流
     * @param targetDirPath 目标目录
     * @throws FileNotFoundException 目标目录无法创建，或条目读写失败
     */
    public static void unzipTo(InputStream zis, File targetDirPath) throws FileNotFoundException {
        int size;
        byte[] buffer = new byte[4096];
        // The target is created if needed and must be a directory afterwards, otherwise
        // FileNotFoundException is thrown before anything is read.
        targetDirPath.mkdirs();
        if (!targetDirPath.isDirectory()) {
            throw new FileNotFoundException(targetDirPath.getAbsolutePath());
        }
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(zis));
        try {
            while (true) {
                ZipEntry ze = zipInputStream.getNextEntry();
                if (ze == null) {
                    break;
                } else {
                    // Canonical paths resolve ".." segments, e.g. entry "../x" under /data/t
                    // resolves to /data/x, which matches neither the target nor a path below it.
                    File file = new File(targetDirPath, ze.getName());
                    String targetCanonical = targetDirPath.getCanonicalPath();
                    String fileCanonical = file.getCanonicalPath();
                    // reject entries that resolve outside the target directory
                    if (!fileCanonical.equals(targetCanonical)
                            && !fileCanonical.startsWith(targetCanonical + File.separator)) {
                        // SecurityException is unchecked, so it passes the IOException handlers
                        // and stops extraction; entries already written stay on disk.
                        throw new SecurityException("bad zip");
                    }
                    if (!ze.isDirectory()) {
                        // Parent directories are created because file entries may arrive without a
                        // preceding directory entry.
                        File parentFile = file.getParentFile();
                        if (parentFile != null && !parentFile.isDirectory()) {
                            parentFile.mkdirs();
                        }
                        // Opening with append false overwrites any existing file of the same name.
                        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file, false));
                        try {
                            while (true) {
                                int count = zipInputStream.read(buffer, 0, 4096);
                                if (count == -1) {
                                    break;
                                } else {
                                    outputStream.write(buffer, 0, count);
                                }
                            }
                            // The entry is closed before the next getNextEntry call moves to the
                            // following entry.
                            zipInputStream.closeEntry();
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                    } else if (!file.isDirectory()) {
                        file.mkdirs();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e2) {
            e2.printStackTrace();
            // Other IOExceptions are rethrown as FileNotFoundException with the original as cause,
            // to fit the declared signature.
            throw (FileNotFoundException) new FileNotFoundException(e2.toString()).initCause(e2);
        } finally {
            try {
                // Closing the ZipInputStream also closes the caller's stream.
                zipInputStream.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        }
    }

    /**
     * Attempts to close a closeable resource, without propagating an IOException.
     */
    public static void closeQuietly(Closeable resource) {
        // A null resource is ignored, and anything thrown by close is logged and not rethrown.
        if (resource != null) {
            try {
                resource.close();
            } catch (Throwable e) {
                LogUtils.logThrowable(e);
            }
        }
    }

    /**
     * Returns the DATA column of every external image in the provider's default order.
     */
    public static ArrayList<String> getImagePaths(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String columnName = MediaStore.Images.Media.DATA;
        String[] projection = {columnName};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        // The cursor is used without a null check; its row count sizes the list.
        ArrayList<String> paths = new ArrayList<>(cursor.getCount());
        Log.i("cursor.getCount()) :", cursor.getCount() + "");

        // moveToFirst is false on an empty result, so an empty list is returned.
        if (cursor.moveToFirst()) {
            int col = cursor.getColumnIndexOrThrow(columnName);
            String data = null;

            do {
                data = cursor.getString(col);
                Log.i("data :", data);
                paths.add(data);
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        return paths;
    }

    public static int copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        int count = 0;

        // Copies until read returns -1 and returns the total byte count; count is an int, so
        // totals beyond Integer.MAX_VALUE wrap. Neither stream is flushed or closed here.
        while ((len = input.read(buffer)) > 0) {
            output.write(buffer, 0, len);
            count += len;
        }

        return count;
    }
}
