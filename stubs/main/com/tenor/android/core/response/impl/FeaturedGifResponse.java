/* Stand-in for the Tenor client's model, which no registry serves: one page of featured GIFs. */
package com.tenor.android.core.response.impl;

import com.tenor.android.core.model.impl.Result;

import java.util.List;

public class FeaturedGifResponse extends GifsResponse {
    private final String error;

    public FeaturedGifResponse(List<Result> results, String next, String error) {
        super(results, next);
        this.error = error;
    }

    /** The API's error message, null when there is none. */
    public String getError() {
        return error;
    }
}
