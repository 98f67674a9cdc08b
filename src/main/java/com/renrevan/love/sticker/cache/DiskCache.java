/*
 * Wraps Glide's DiskLruCache behind its own Snapshot and Editor types. Callers read an entry with
 * get, or write one with edit by filling the Editor's files and then calling commit or abort.
 */
package com.renrevan.love.sticker.cache;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * File cache of rendered stickers, one entry per key, kept within a byte limit. Hands on to
 * Glide's DiskLruCache.
 */
public class DiskCache {

    private final DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    /**
     * valueCount fixes how many files each entry holds; the index passed to getFile runs from 0 to
     * valueCount - 1.
     */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /**
     * Returns null when no committed entry has this key.
     */
    public Snapshot get(String key) throws IOException {
        DiskLruCache.Value value = cache.get(key);
        return value == null ? null : new Snapshot(value);
    }

    /**
     * Returns null when another edit of this key is in progress.
     */
    public Editor edit(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new Editor(editor);
    }

    public static class Snapshot {
        private final DiskLruCache.Value value;

        Snapshot(DiskLruCache.Value value) {
            this.value = value;
        }

        public File getFile(int index) {
            return value.getFile(index);
        }
    }

    public static class Editor {
        private final DiskLruCache.Editor editor;

        Editor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public File getFile(int index) throws IOException {
            return editor.getFile(index);
        }

        /**
         * Until commit succeeds, get for this key still returns the previously committed entry, or
         * null if there is none.
         */
        public void commit() throws IOException {
            editor.commit();
        }

        /**
         * Drops the entry being written; a failure to delete its files is ignored.
         */
        public void abort() {
            // Does nothing once commit has run, so it can sit in a finally block after a commit
            // attempt.
            editor.abortUnlessCommitted();
        }
    }
}
