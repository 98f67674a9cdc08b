/*
 * Decides whether a path is an image file from its extension, usable as a FileFilter through the
 * shared INSTANCE.
 */
package com.renrevan.lovestickerswautils.model;

import com.renrevan.lovestickerswautils.MediaFileUtils;

import java.io.File;
import java.io.FileFilter;

public class ImageFileFilter implements FileFilter {

    public static final ImageFileFilter INSTANCE = new ImageFileFilter();

    public static boolean isImageFile(File pathname) {
        // Directories and paths that do not exist are rejected before the extension is looked at.
        if (!pathname.isFile()) {
            return false;
        }
        String extension = MediaFileUtils.getFileExtension(pathname.getAbsolutePath());

        // Comparison is exact, so the value from getFileExtension must equal one of these
        // lowercase strings.
        return "webp".equals(extension) || "png".equals(extension) ||
                "gif".equals(extension) || "apng".equals(extension) || "jpg".equals(extension) || "jpeg".equals(extension);
    }

    @Override
    public boolean accept(File pathname) {
        return isImageFile(pathname);
    }
}
