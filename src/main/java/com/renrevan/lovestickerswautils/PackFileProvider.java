package com.renrevan.lovestickerswautils;

import androidx.core.content.FileProvider;

/**
 * The FileProvider behind com.renrevan.lovestickerswautilshappylove.fileprovider (the editor's
 * video capture and converted files); a class of its own because a manifest can declare
 * FileProvider itself only once.
 */
public class PackFileProvider extends FileProvider {
}
