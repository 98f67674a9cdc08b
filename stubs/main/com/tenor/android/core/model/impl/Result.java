/* Stand-in for the Tenor client's model, which no registry serves: one GIF of the web API's
   results (v2 shape: content_description, media_formats.tinygif). */
package com.tenor.android.core.model.impl;

import java.io.Serializable;

public class Result implements Serializable {
    private final String contentDescription;
    private final MediaCollection medias;

    public Result(String contentDescription, MediaCollection medias) {
        this.contentDescription = contentDescription;
        this.medias = medias;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public MediaCollection getMedias() {
        return medias;
    }
}
