/* Stand-in for the Tenor client's model, which no registry serves: a result's media formats. */
package com.tenor.android.core.model.impl;

import java.io.Serializable;

public class MediaCollection implements Serializable {
    private final Media tinyGif;

    public MediaCollection(Media tinyGif) {
        this.tinyGif = tinyGif;
    }

    public Media getTinyGif() {
        return tinyGif;
    }
}
