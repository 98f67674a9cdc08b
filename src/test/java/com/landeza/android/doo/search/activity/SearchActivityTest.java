/*
 * Robolectric tests of SearchActivity against the GifApiServer catalogue, opened with the query in
 * the KEY_QUERY extra. Results arrive asynchronously, so each test waits on the adapter's item
 * count. The list is a suggestions header row plus one row per GIF, paged as the list scrolls. The
 * tests cover paging, a new search from a suggestion, retrying after a failed page, and an empty
 * result.
 */
package com.landeza.android.doo.search.activity;

import static com.landeza.android.GifApiTesting.waitUntil;
import static com.landeza.android.GifApiTesting.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeza.android.GifApiTesting;
import com.renrevan.happylove.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import lib.app.gif.search.core.ui.SearchResultsAdapter;
import lib.search.gif.main.ui.list.GifsAdapter;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void useStandIn() throws Exception {
        GifApiTesting.useStandIn();
    }

    private static SearchActivity open(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("KEY_QUERY", query);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    private static RecyclerView results(SearchActivity activity) {
        return activity.findViewById(R.id.as_rv_recyclerview);
    }

    /** The suggestions header and the first page of "love": 18 of the catalogue's 22 matches. */
    private static RecyclerView openLove() throws Exception {
        final RecyclerView list = results(open("love"));
        // 19 is the suggestions header plus the 18 GIFs of the first page.
        waitUntil(() -> list.getAdapter().getItemCount() == 19
                && list.getAdapter().getItemViewType(0) == SearchResultsAdapter.TYPE_SUGGESTIONS);
        // Laid out only after the data arrives, so rows exist when the test scrolls.
        layOut(list);
        return list;
    }

    @Test
    public void showsTheQueryResultsPagesOnScrollAndASuggestionStartsANewSearch() throws Exception {
        final RecyclerView list = openLove();
        SearchActivity activity = (SearchActivity) list.getContext();
        assertEquals("love", ((TextView) activity.findViewById(R.id.as_tv_query)).getText().toString());

        // Scrolling 3000 px in a 1000 px tall list reaches the end and asks for the next page. The
        // remaining 4 matches bring the count to 1 + 22 = 23.
        list.scrollBy(0, 3000);
        waitUntil(() -> list.getAdapter().getItemCount() == 23);

        list.scrollToPosition(0);
        // Laid out again so that the header at position 0 has a view holder after the jump back.
        layOut(list);
        ViewGroup suggestions = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.is_ll_suggestions);
        TextView first = (TextView) suggestions.getChildAt(0);
        assertEquals("flower", first.getText().toString());
        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("flower", intent.getStringExtra("KEY_QUERY"));
        // A suggestion starts a fresh SearchActivity and finishes this one rather than reloading
        // in place.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedPageLetsTheNextScrollLoadAgain() throws Exception {
        final RecyclerView list = openLove();
        final SearchActivity activity = (SearchActivity) list.getContext();
        // The private loading flag is read by reflection to see a page request start and end.
        final Field loading = SearchActivity.class.getDeclaredField("loading");
        loading.setAccessible(true);

        GifApiTesting.useDeadServer();
        list.scrollBy(0, 3000);
        // The flag is already set when the scroll asks for a page, before any answer arrives.
        assertTrue(loading.getBoolean(activity));
        waitUntil(() -> {
            try {
                // The flag turning false again means the failed request released it, so it no
                // longer blocks further pages.
                return !loading.getBoolean(activity);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        GifApiTesting.useStandIn();
        layOut(list);
        // Scrolling up and back down fires the scroll handling again at the end of the list, which
        // must request the page anew.
        list.scrollBy(0, -500);
        list.scrollBy(0, 500);
        waitUntil(() -> list.getAdapter().getItemCount() == 23);
    }

    @Test
    public void nothingFoundShowsTheErrorItemAndBackFinishes() throws Exception {
        // zebra matches nothing in the catalogue, so the list holds a single message row.
        SearchActivity activity = open("zebra");
        final RecyclerView list = results(activity);
        waitUntil(() -> list.getAdapter().getItemCount() == 1
                && list.getAdapter().getItemViewType(0) == GifsAdapter.TYPE_MESSAGE);
        layOut(list);
        assertEquals(activity.getString(R.string.gifs_not_found),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView).getText().toString());

        activity.findViewById(R.id.as_ib_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
