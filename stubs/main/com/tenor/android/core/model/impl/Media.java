/* Stand-in for the Tenor client's model, which no registry serves: one media file and its size. */
package com.tenor.android.core.model.impl;

import java.io.Serializable;

public class Media implements Serializable {
    private final String url;
    private final int[] dims;

    public Media(String url, int[] dims) {
        this.url = url;
        this.dims = dims;
    }

    public String getUrl() {
        return url;
    }

    /** Width and height in pixels. */
    public int[] getDims() {
        return dims;
    }
}
