/*
 * Runs a GIF search for the query from the launching Intent and shows the results in a two-column
 * staggered grid, loading further pages as the user scrolls. search asks SearchPresenter for 18
 * results starting at the nextPage token. The presenter answers through the SearchResultsView
 * callbacks onSearchResults and onSearchFailed, which store the next token, hand the items to the
 * adapter and clear loading. The scroll listener sets loading before each page request, so only
 * one scroll-triggered request is pending at a time. Tapping a suggestion restarts the activity
 * with the suggestion as the query.
 */
package com.landeza.android.doo.search.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.renrevan.happylove.R;
import com.landeza.android.doo.search.widget.TenorStaggeredGridLayoutManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.tenor.android.core.model.impl.Result;
import com.tenor.android.core.response.impl.GifsResponse;

import lib.app.gif.search.core.presenter.SearchPresenter;
import lib.app.gif.search.core.presenter.impl.SearchPresenterImpl;
import lib.app.gif.search.core.ui.SearchResultsAdapter;
import lib.app.gif.search.core.ui.decoration.SpacingItemDecoration;
import lib.app.gif.search.core.ui.item.ResultItem;
import lib.app.gif.search.core.ui.view.SearchResultsView;
import lib.gif.ui.core.model.item.ListItem;
import lib.gif.ui.core.util.DisplayUtils;
import lib.gif.ui.core.util.LayoutManagerUtils;
import lib.gif.ui.core.util.ListUtils;
import lib.gif.ui.search.suggestion.listener.OnSuggestionClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements SearchResultsView {

    private TextView queryText;

    private ImageView backButton;

    private RecyclerView resultsView;

    /**
     * Stays null when the query is empty, because onCreate returns before creating it.
     */
    private SearchResultsAdapter<SearchActivity> resultsAdapter;

    private AdView adView;

    private FrameLayout adContainer;

    private String query;

    /**
     * An empty token asks for the first page. After each successful response it is replaced by
     * response.getNext().
     */
    private String nextPage = "";

    private TenorStaggeredGridLayoutManager layoutManager;

    private SearchPresenter searchPresenter;
    /**
     * Blocks a second page request while one is pending. onSearchResults and onSearchFailed clear
     * it.
     */
    private boolean loading;

    /**
     * Wraps each Result as a TYPE_GIF item whose position is its index within this response, so
     * positions restart at 0 on each page. A null or empty list gives an empty output.
     */
    private static List<ListItem> toItems(List<Result> results) {
        List<ListItem> output = new ArrayList<>();
        if (ListUtils.isEmpty(results)) {
            return output;
        }

        for (int i = 0; i < results.size(); i++) {
            ListItem container = new ResultItem<>(SearchResultsAdapter.TYPE_GIF, results.get(i));
            container.setPosition(i);
            output.add(container);
        }
        return output;
    }

    /**
     * A fresh search resets the token, clears the list and shows the loading state before the
     * empty-query check, so an empty query still clears the screen. A paging search leaves the
     * current items in place.
     */
    private void search(String query, boolean paging) {

        if (!paging) {
            nextPage = "";
            resultsAdapter.clearItems();
            resultsAdapter.showLoading();
        }

        if (TextUtils.isEmpty(query)) return;

        // Requests 18 results per page; the paging flag comes back unchanged in the callbacks.
        this.searchPresenter.search(query, 18, nextPage, paging);

    }

    @Override
    public Context getContext() {
        // Returns the base context, not the activity itself.
        return getBaseContext();
    }

    @Override
    public void onSearchResults(GifsResponse response, boolean paging) {
        // The next-page token is updated before the items are inserted, so the following scroll
        // request continues from this response.
        nextPage = response.getNext();
        resultsAdapter.insertItems(toItems(response.getResults()), paging);
        loading = false;
    }

    @Override
    public void onSearchFailed(Throwable throwable, boolean paging) {
        // Clearing the flag lets the next qualifying scroll retry. A failed page is silent and
        // keeps the current items; only a failed first search shows the error state.
        loading = false;
        if (!paging) {
            resultsAdapter.showError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_activity_search);

        queryText = findViewById(R.id.as_tv_query);
        resultsView = findViewById(R.id.as_rv_recyclerview);

        backButton = findViewById(R.id.as_ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchActivity.this.finish();

            }
        });

        // trim is called directly, so the Intent must carry KEY_QUERY.
        query = getIntent().getStringExtra("KEY_QUERY").trim();

        // The ad is set up before the empty-query return, so it still loads when no search runs.
        initAdView();

        // With an empty query, the presenter, adapter and scroll listener are never created, and
        // the list stays empty.
        if (TextUtils.isEmpty(query)) return;

        queryText.setText(query);

        searchPresenter = new SearchPresenterImpl(this);
        resultsAdapter = new SearchResultsAdapter<>(this);

        resultsAdapter.setOnSuggestionClickListener(new OnSuggestionClickListener() {
            @Override
            public void onSuggestionClick(int pos, String id, String text) {
                // The suggestion's text becomes the new query. Finishing here means Back does not
                // return to the previous results.
                Intent intent = new Intent(SearchActivity.this, SearchActivity.class);
                intent.putExtra("KEY_QUERY", text);
                SearchActivity.this.startActivity(intent);
                SearchActivity.this.finish();
            }
        });

        resultsAdapter.setQuery(query);

        // Two columns, scrolling vertically.
        layoutManager = new TenorStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        resultsView.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(this, 4)));
        resultsView.setAdapter(resultsAdapter);
        resultsView.setLayoutManager(layoutManager);

        resultsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can request a page. A page loads once three rows or fewer
                // remain below the last visible item.
                if (dy > 0) {
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int lastVisibleItemPosition = LayoutManagerUtils.findLastVisibleItemPosition(layoutManager);
                    int spanCount = LayoutManagerUtils.getSpanCount(recyclerView.getLayoutManager());
                    // With 2 spans and last visible position 10, the threshold is 10 + 6 = 16. A
                    // total of 16 items triggers a request; a total of 17 does not.
                    boolean farFromEnd = totalItemCount > (lastVisibleItemPosition + (spanCount * 3));
                    if (!loading && !farFromEnd) {
                        loading = true;
                        SearchActivity.this.search(SearchActivity.this.query, true);
                    }
                }
            }
        });
        // The first, non-paging search clears the list, shows loading and fetches the first page.
        search(query, false);

    }

    /**
     * Screen width converted to dp for an anchored adaptive banner; for example, 720 px at density
     * 2 gives 360 dp.
     */
    protected AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Posting defers loadAd until the main thread runs the runnable, after onCreate has finished
     * setup.
     */
    protected void initAdView() {
        adContainer = findViewById(R.id.ad_view_container);

        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // adView is null if the posted runnable never ran.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    // ADMOB
    protected void loadAd() {
        // A new AdView replaces any earlier one in the container.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        adContainer.removeAllViews();
        adContainer.addView(adView);

        com.google.android.gms.ads.AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

        // Start loading the ad.
        adView.loadAd(adRequest);

        // Each override only forwards to super, so ad events change nothing in this screen.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

}
