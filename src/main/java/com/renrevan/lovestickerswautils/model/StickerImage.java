/*
 * Serializable record of one sticker image location; getUri builds a new Uri from the stored text
 * on every call, and null round-trips as null.
 */
package com.renrevan.lovestickerswautils.model;

import android.net.Uri;

import java.io.Serializable;

public class StickerImage implements Serializable {

    // Kept as its text, since Uri is not Serializable.
    private String uri = null;

    public StickerImage() {

    }

    public void setPosition(int position) {
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }

}
