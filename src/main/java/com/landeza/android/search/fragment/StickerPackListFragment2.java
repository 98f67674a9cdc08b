/*
 * Shows a search box, a horizontal row of tags and a two-column staggered grid of featured GIFs,
 * and fetches more GIFs as the grid nears its end. The fragment acts as the view for its tag and
 * GIF loaders, which call back into onTagsLoaded, onGifsLoaded and onGifsFailed. Paging state is
 * the nextPageToken taken from each response plus the loadingMore flag, so only one scroll request
 * runs at a time. Searching is not done here: a valid query is handed to SearchActivity.
 */
package com.landeza.android.search.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.landeza.android.doo.search.activity.SearchActivity;
import com.landeza.android.doo.search.widget.TenorStaggeredGridLayoutManager;
import com.tenor.android.core.model.impl.Result;
import com.tenor.android.core.model.impl.Tag;
import com.tenor.android.core.response.impl.FeaturedGifResponse;

import lib.core.android.base.model.item.ListItem;
import lib.core.android.base.util.DisplayUtils;
import lib.core.android.base.util.LayoutManagerUtils;
import lib.core.android.base.util.ListUtils;
import lib.search.gif.main.ui.list.GifsAdapter;
import lib.search.gif.main.ui.list.TagsAdapter;
import lib.search.gif.main.ui.list.decoration.SpacingItemDecoration;
import lib.search.gif.main.ui.list.item.DataItem;
import lib.search.gif.main.ui.list.item.TagItem;
import lib.search.gif.main.ui.list.view.GifsView;
import lib.search.gif.main.ui.list.view.TagsView;
import lib.search.gif.main.ui.loader.GifsLoader;
import lib.search.gif.main.ui.loader.TagsLoader;
import lib.search.gif.main.ui.loader.impl.GifsLoaderImpl;
import lib.search.gif.main.ui.loader.impl.TagsLoaderImpl;

import java.util.ArrayList;
import java.util.List;

public class StickerPackListFragment2 extends Fragment implements TagsView, GifsView {

    public static StickerPackListFragment2 newInstance() {
        return new StickerPackListFragment2();
    }

    public EditText searchField;
    public RecyclerView tagsList;
    private TagsLoader tagsLoader;
    private TagsAdapter tagsAdapter;

    public RecyclerView gifsList;
    private GifsAdapter gifsAdapter;
    private GifsLoader gifsLoader;

    private boolean loadingMore;
    /**
     * Empty asks for the first page; onGifsLoaded replaces it with each response's next token.
     */
    private String nextPageToken = "";

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return layoutInflater.inflate(R.layout.gif_activity_main, viewGroup, false);
    }


    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        searchField = view.findViewById(R.id.am_et_search);
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // A query under two characters after trimming shows an error toast and consumes any
            // editor action. Only the search action starts a search; other actions return false
            // for default handling.
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Get query text.
                String query = view.getText().toString().trim();

                if (query.length() < 2) {
                    Toast.makeText(getActivity(), getString(R.string.search_error), Toast.LENGTH_LONG).show();
                    return true;
                }

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    startSearch(query);
                    return true;
                }
                return false;
            }
        });
        tagsList = view.findViewById(R.id.am_rv_tags);

        // Two columns laid out vertically. The scroll listener reads this same manager to find the
        // last visible position.
        final TenorStaggeredGridLayoutManager staggeredLayoutManager = new TenorStaggeredGridLayoutManager(2, RecyclerView.VERTICAL);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        tagsList.setLayoutManager(layoutManager);


        tagsAdapter = new TagsAdapter<>(this);
        tagsList.setAdapter(tagsAdapter);

        tagsLoader = new TagsLoaderImpl(this);

        tagsLoader.loadTags(getContext(), null);


        gifsList = view.findViewById(R.id.am_rv_rends);

        gifsAdapter = new GifsAdapter<>(this);
        // 6 dp is converted to pixels for the current density and used as the gap between grid
        // cells.
        gifsList.addItemDecoration(new SpacingItemDecoration(DisplayUtils.dpToPx(getContext(), 6.0F)));


        gifsList.setAdapter(gifsAdapter);
        gifsList.setLayoutManager(staggeredLayoutManager);

        gifsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Ignore up scrolls.
                if (dy <= 0) {
                    return;
                }

                final int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                final int lastVisibleItemPosition = LayoutManagerUtils.findLastVisibleItemPosition(staggeredLayoutManager);
                final int spanCount = LayoutManagerUtils.getSpanCount(recyclerView.getLayoutManager());

                // Loads the next page when three rows or fewer remain below the last visible item.
                // Example: 40 items, 2 columns, last visible 34 gives 34 + 6 = 40, so it loads.
                // loadingMore blocks repeat requests until onGifsLoaded or onGifsFailed.
                if (!loadingMore && totalItemCount <= (lastVisibleItemPosition + spanCount * 3)) {
                    loadingMore = true;

                    gifsLoader.loadGifs(
                            getContext(),
                            18,
                            nextPageToken,
                            true
                    );
                }
            }
        });


        gifsLoader = new GifsLoaderImpl(this);
        // A view made again for this fragment, when the tab is shown again, starts at the first page.
        nextPageToken = "";
        gifsLoader.loadGifs(getContext(), 18, nextPageToken, false);
    }

    private void startSearch(CharSequence query) {
        // Null or empty input becomes "", and anything else is trimmed before it goes to
        // SearchActivity under KEY_QUERY.
        query = !TextUtils.isEmpty(query) ? query.toString().trim() : "";

        Intent intent = new Intent(getContext(), SearchActivity.class);
        intent.putExtra("KEY_QUERY", query);
        startActivity(intent);
    }

    @Override
    public void onTagsLoaded(List<Tag> tags) {
        // Tags are wrapped in their received order and passed to setItems with false, the same
        // value the GIF list gets for a first page.
        List<TagItem> preItems = new ArrayList<TagItem>();
        for (Tag tag : tags) {
            preItems.add(new TagItem(0, tag));
        }

        tagsAdapter.setItems(preItems, false);
    }

    @Override
    public void onGifsLoaded(FeaturedGifResponse response, boolean isLoadMoreRequest) {
        System.err.println(response.getError());

        // The token is stored before the items are shown, so the next scroll request continues
        // after this page.
        nextPageToken = response.getNext();
        List<ListItem> preItems = toItems(response.getResults());
        // The flag received here goes straight to setItems.
        gifsAdapter.setItems(preItems, isLoadMoreRequest);

        loadingMore = false;
    }

    @Override
    public void onGifsFailed(Throwable error, boolean isLoadMore) {
        // String.valueOf turns a null message into the text "null".
        Log.e("=StickerFragment=Error=", String.valueOf(error.getMessage()));
        loadingMore = false;

        if (!isLoadMore) {
            gifsAdapter.onLoadFailed();
        }
    }

    @Override
    public void onTagsFailed(Throwable error) {
    }

    /**
     * When ListUtils.isEmpty reports no results, an empty list is returned. Each result becomes a
     * GIF-type item whose position is its index within this page, so positions start again at 0
     * for every page.
     */
    private static List<ListItem> toItems(List<Result> results) {
        List<ListItem> list = new ArrayList<ListItem>();
        if (ListUtils.isEmpty(results)) {
            return list;
        }

        for (int i = 0; i < results.size(); i++) {
            ListItem item = new DataItem<>(GifsAdapter.TYPE_GIF, results.get(i));
            item.setPosition(i);
            list.add(item);
        }
        return list;
    }
}
