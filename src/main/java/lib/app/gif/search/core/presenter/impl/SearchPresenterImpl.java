/*
 * Sends a search request through GifApi and hands the parsed page back to its SearchResultsView on
 * the main thread. The paging flag passes through unchanged so the view can tell an appended page
 * from a fresh one.
 */
package lib.app.gif.search.core.presenter.impl;

import com.tenor.android.core.response.impl.GifsResponse;

import org.json.JSONObject;

import lib.app.gif.search.core.presenter.SearchPresenter;
import lib.app.gif.search.core.ui.view.SearchResultsView;
import lib.search.gif.main.ui.loader.impl.GifApi;

public class SearchPresenterImpl implements SearchPresenter {
    private final SearchResultsView view;

    public SearchPresenterImpl(SearchResultsView view) {
        this.view = view;
    }

    @Override
    public void search(String query, int limit, String pos, final boolean paging) {
        GifApi.get("search", new GifApi.Callback<SearchResultsView, GifsResponse>(view) {
            @Override
            protected GifsResponse parse(JSONObject json) throws org.json.JSONException {
                // next is empty when the response has none; otherwise it is the token to send as
                // pos for the following page.
                return new GifsResponse(GifApi.results(json), json.optString("next"));
            }

            @Override
            protected void onSuccess(SearchResultsView target, GifsResponse response) {
                target.onSearchResults(response, paging);
            }

            @Override
            protected void onFailure(SearchResultsView target, Throwable error) {
                target.onSearchFailed(error, paging);
            }
        }, "q", query, "limit", String.valueOf(limit), "pos", pos);
    }
}
