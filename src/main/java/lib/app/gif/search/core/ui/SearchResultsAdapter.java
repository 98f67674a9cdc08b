/*
 * Extends the GIF list with an optional suggestions row that always sits at index 0 of the shared
 * items list. setQuery fetches suggestions asynchronously and swaps that header in, while
 * insertItems, showLoading, clearItems and showError manage the GIF, spinner and message rows
 * after it. Every one of these methods ends with notifyDataSetChanged.
 */
package lib.app.gif.search.core.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.tenor.android.core.model.impl.Result;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;

import lib.app.gif.search.core.ui.item.ResultItem;
import lib.app.gif.search.core.ui.view.SearchResultsView;
import lib.core.android.base.model.item.ListItem;
import lib.gif.ui.search.suggestion.listener.OnSuggestionClickListener;
import lib.search.gif.main.ui.list.GifsAdapter;
import lib.search.gif.main.ui.list.item.DataItem;
import lib.search.gif.main.ui.loader.impl.GifApi;

/**
 * The search results: a header of related suggestions for the query, then the GIF cells, the
 * loading spinner or the "no GIFs found" row.
 */
public class SearchResultsAdapter<T extends SearchResultsView> extends GifsAdapter<T> {
    /**
     * Differs from GifsAdapter's types 2, 3 and 4, so the header gets its own layout and bind
     * path.
     */
    public static final int TYPE_SUGGESTIONS = 1;

    /**
     * Target handed to each GifApi call made by setQuery.
     */
    private final T view;
    private OnSuggestionClickListener suggestionClickListener;

    public SearchResultsAdapter(T view) {
        super(view);
        this.view = view;
    }

    public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
        suggestionClickListener = listener;
    }

    /** Loads the suggestions related to the query into the header. */
    public void setQuery(String query) {
        GifApi.get("search_suggestions", new GifApi.Callback<T, List<String>>(view) {
            @Override
            protected List<String> parse(JSONObject json) throws org.json.JSONException {
                return GifApi.suggestions(json);
            }

            @Override
            protected void onSuccess(T target, List<String> suggestions) {
                // Any older header is removed first and the new one goes in at 0, so repeated
                // queries never stack headers; an empty suggestion list leaves no header at all.
                removeType(TYPE_SUGGESTIONS);
                if (!suggestions.isEmpty()) {
                    items.add(0, new DataItem<>(TYPE_SUGGESTIONS, suggestions));
                }
                notifyDataSetChanged();
            }

            @Override
            protected void onFailure(T target, Throwable error) {
            }
        }, "q", query, "limit", "10");
    }

    /** Removes everything but the header. */
    public void clearItems() {
        // Header rows are left in place, so a new search keeps its suggestions while the results
        // reload.
        removeType(TYPE_GIF);
        removeType(TYPE_MESSAGE);
        removeType(TYPE_LOADING);
        notifyDataSetChanged();
    }

    public void showLoading() {
        // The spinner goes at the end, below the GIFs already shown; insertItems removes it again.
        items.add(new DataItem<>(TYPE_LOADING, null));
        notifyDataSetChanged();
    }

    /** A first page with no GIFs shows the "no GIFs found" row. */
    public void insertItems(List<lib.gif.ui.core.model.item.ListItem> newItems, boolean append) {
        // Append keeps the earlier pages; e.g. [header, 10 GIFs, spinner] plus an appended page of
        // 10 becomes [header, 20 GIFs]. A fresh page drops the old GIFs first.
        if (!append) {
            removeType(TYPE_GIF);
        }
        removeType(TYPE_MESSAGE);
        removeType(TYPE_LOADING);
        items.addAll(newItems);
        // Only an empty fresh page shows the message; an empty appended page just removes the
        // spinner. Here showError rebuilds the list as [header, message].
        if (!append && newItems.isEmpty()) {
            showError();
        }
        notifyDataSetChanged();
    }

    public void showError() {
        // Clears the GIF, spinner and message rows but keeps the header, then adds the text as a
        // resource id that GifsAdapter binds with setText.
        clearItems();
        items.add(new DataItem<>(TYPE_MESSAGE, R.string.gifs_not_found));
        notifyDataSetChanged();
    }

    private void removeType(int type) {
        // Iterator.remove lets rows be dropped while walking the list without a
        // ConcurrentModificationException, and every row of the type goes, not just the first.
        for (Iterator<ListItem> it = items.iterator(); it.hasNext(); ) {
            if (it.next().getType() == type) {
                it.remove();
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Result getResult(ListItem item) {
        // Search rows are ResultItem objects rather than the DataItem the base class expects, so
        // the cast is replaced here.
        return ((ResultItem<Result>) item).getData();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_SUGGESTIONS) {
            return super.onCreateViewHolder(parent, viewType);
        }
        // Only the header needs its own layout; the anonymous subclass is needed because
        // RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_item_suggestions, parent, false)) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base call still runs for the header; it finds no GIF or message to bind and only
        // marks the row full-span in a staggered grid.
        super.onBindViewHolder(holder, position);
        ListItem item = items.get(position);
        if (item.getType() != TYPE_SUGGESTIONS) {
            return;
        }
        ViewGroup row = holder.itemView.findViewById(R.id.is_ll_suggestions);
        // Holders are reused, so the old chips are removed before this header's chips are added.
        row.removeAllViews();
        List<String> suggestions = ((DataItem<List<String>>) item).getData();
        for (int i = 0; i < suggestions.size(); i++) {
            // Index and text are copied into finals for the click listener; the listener field is
            // read at click time, so a listener set later still receives the clicks.
            final int pos = i;
            final String text = suggestions.get(i);
            TextView chip = (TextView) LayoutInflater.from(row.getContext()).inflate(R.layout.gif_item_suggestion, row, false);
            chip.setText(text);
            chip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (suggestionClickListener != null) {
                        // The suggestion text is passed as both id and text.
                        suggestionClickListener.onSuggestionClick(pos, text, text);
                    }
                }
            });
            row.addView(chip);
        }
    }
}
