/*
 * Fetches the featured GIF feed for a GifsView. loadGifs sends a "featured" request through GifApi
 * with the page size and position. An anonymous callback turns the JSON into a
 * FeaturedGifResponse, and the outcome goes back to the view with isLoadMore, so the view can tell
 * a further page from a first one.
 */
package lib.search.gif.main.ui.loader.impl;

import android.content.Context;

import com.tenor.android.core.response.impl.FeaturedGifResponse;

import org.json.JSONObject;

import lib.search.gif.main.ui.list.view.GifsView;
import lib.search.gif.main.ui.loader.GifsLoader;

public class GifsLoaderImpl implements GifsLoader {
    private final GifsView view;

    public GifsLoaderImpl(GifsView view) {
        this.view = view;
    }

    @Override
    public void loadGifs(Context context, int limit, String pos, final boolean isLoadMore) {
        GifApi.get("featured", new GifApi.Callback<GifsView, FeaturedGifResponse>(view) {
            @Override
            protected FeaturedGifResponse parse(JSONObject json) throws org.json.JSONException {
                // optString gives an empty string, not null, when the response has no "next" key.
                return new FeaturedGifResponse(GifApi.results(json), json.optString("next"), null);
            }

            @Override
            protected void onSuccess(GifsView target, FeaturedGifResponse response) {
                target.onGifsLoaded(response, isLoadMore);
            }

            @Override
            protected void onFailure(GifsView target, Throwable error) {
                target.onGifsFailed(error, isLoadMore);
            }
        }, "limit", String.valueOf(limit), "pos", pos);
    }
}
