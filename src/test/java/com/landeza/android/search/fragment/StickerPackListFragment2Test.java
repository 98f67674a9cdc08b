/*
 * Drives the sticker tab of GifActivity through its tag row, paged GIF grid and search field, and
 * checks which screen each tap starts. Each test reaches the fragment through openGifTab, waits
 * for the lists to fill, and makes sure the list is laid out before any scroll or view-holder
 * lookup. Intents are read back one at a time through nextStarted. GifApiTesting.useStandIn and
 * useDeadServer choose whether the following loads succeed or fail. Because they can be switched
 * in the middle of a test, one test can fail a page and then reload it.
 */
package com.landeza.android.search.fragment;

import static android.os.Looper.getMainLooper;
import static com.landeza.android.GifApiTesting.layOut;
import static com.landeza.android.GifApiTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeza.android.GifApiTesting;
import com.landeza.android.doo.search.activity.GifDetailsActivity;
import com.landeza.android.doo.search.activity.SearchActivity;
import com.renrevan.happylove.R;
import com.tenor.android.core.model.impl.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import lib.search.gif.main.ui.list.GifsAdapter;

@RunWith(RobolectricTestRunner.class)
public class StickerPackListFragment2Test {

    /**
     * Runs before every test, so each test starts with loads that succeed even if an earlier test
     * switched to useDeadServer.
     */
    @Before
    public void useStandIn() throws Exception {
        GifApiTesting.useStandIn();
    }

    /**
     * Selecting item_sticker only posts the fragment change, so the main looper is idled before
     * the lookup. Without the idle, findFragmentByTag returns null and the test fails later with a
     * NullPointerException.
     */
    private StickerPackListFragment2 openGifTab() {
        GifActivity activity = Robolectric.buildActivity(GifActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.am_bottom_navigation)).setSelectedItemId(R.id.item_sticker);
        shadowOf(getMainLooper()).idle();
        return (StickerPackListFragment2) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_STICKER_PACK_LIST");
    }

    /**
     * Each call consumes the intent it returns. The tests call it once and ignore the result to
     * drop intents started during setup, so later checks see only the tap being tested.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loadsTagsAndFeaturedGifsAndTheNextPageOnScroll() throws Exception {
        final StickerPackListFragment2 fragment = openGifTab();
        // One full first page holds 18 GIFs. The tag row must be non-empty too, because later taps
        // read both lists.
        waitUntil(() -> fragment.tagsList.getAdapter().getItemCount() > 0 && fragment.gifsList.getAdapter().getItemCount() == 18);

        layOut(fragment.gifsList);
        // Scrolling 3000 px past the end of the first page is what starts the second load. The
        // count then doubles to 36.
        fragment.gifsList.scrollBy(0, 3000);
        // The second page starts where the first one's "next" pointed: the catalogue's 19th GIF.
        waitUntil(() -> fragment.gifsList.getAdapter().getItemCount() == 36);
        layOut(fragment.gifsList);
        // Adapter position 18 is the first item of the second page (positions 0 to 17 are page
        // one). It is scrolled into view and laid out, because findViewHolderForAdapterPosition
        // returns null for positions that have no view.
        fragment.gifsList.scrollToPosition(18);
        layOut(fragment.gifsList);
        fragment.gifsList.findViewHolderForAdapterPosition(18).itemView.performClick();
        // The tapped GIF travels to the next screen as a serialized Result under "tinyGif".
        Result result = (Result) nextStarted().getSerializableExtra("tinyGif");
        assertEquals("Good morning coffee cup 2", result.getContentDescription());
    }

    @Test
    public void aFailedFirstPageShowsTheFailureState() throws Exception {
        // Every load after this call fails, including the first page.
        GifApiTesting.useDeadServer();
        final StickerPackListFragment2 fragment = openGifTab();
        // When the first page fails, the adapter holds a single message row instead of GIFs.
        waitUntil(() -> fragment.gifsList.getAdapter().getItemCount() == 1);
        assertEquals(GifsAdapter.TYPE_MESSAGE, fragment.gifsList.getAdapter().getItemViewType(0));
    }

    @Test
    public void aFailedNextPageLetsTheNextScrollLoadAgain() throws Exception {
        final StickerPackListFragment2 fragment = openGifTab();
        waitUntil(() -> fragment.gifsList.getAdapter().getItemCount() == 18);
        // The private loadingMore flag is read by reflection. It shows whether a next-page load is
        // in flight.
        final Field loadingMore = StickerPackListFragment2.class.getDeclaredField("loadingMore");
        loadingMore.setAccessible(true);

        GifApiTesting.useDeadServer();
        layOut(fragment.gifsList);
        fragment.gifsList.scrollBy(0, 3000);
        // The flag is already true right after scrollBy returns, so the scroll sets it before the
        // load ends.
        assertTrue(loadingMore.getBoolean(fragment));
        // The failed load must clear the flag. If it stayed true, no later scroll could load the
        // page. IllegalAccessException cannot occur once setAccessible has run, and it is rethrown
        // as AssertionError only to satisfy the lambda.
        waitUntil(() -> {
            try {
                return !loadingMore.getBoolean(fragment);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        GifApiTesting.useStandIn();
        layOut(fragment.gifsList);
        // Scrolling up and then back down fires the scroll listener again at the bottom. With
        // loads working again, this second try brings the count to 36.
        fragment.gifsList.scrollBy(0, -500);
        fragment.gifsList.scrollBy(0, 500);
        waitUntil(() -> fragment.gifsList.getAdapter().getItemCount() == 36);
    }

    @Test
    public void aShortQueryShowsTheErrorAndASearchOpensSearchActivity() throws Exception {
        StickerPackListFragment2 fragment = openGifTab();
        nextStarted();

        // A one-letter query padded with spaces must be refused with the search_error toast, and
        // no activity may start.
        fragment.searchField.setText(" a ");
        fragment.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(fragment.getString(R.string.search_error), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        fragment.searchField.setText("love");
        fragment.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A valid query starts SearchActivity and passes the text, as typed, in KEY_QUERY.
        Intent intent = nextStarted();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("love", intent.getStringExtra("KEY_QUERY"));
    }

    @Test
    public void aTagOrAGifTapOpensItsScreen() throws Exception {
        final StickerPackListFragment2 fragment = openGifTab();
        waitUntil(() -> fragment.tagsList.getAdapter().getItemCount() > 0 && fragment.gifsList.getAdapter().getItemCount() == 18);
        nextStarted();
        layOut(fragment.tagsList);
        layOut(fragment.gifsList);

        // The first tag in the loaded tag list is "heart". Tapping it starts a search for that
        // word.
        fragment.tagsList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("heart", nextStarted().getStringExtra("KEY_QUERY"));

        fragment.gifsList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = nextStarted();
        assertEquals(GifDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(((Result) intent.getSerializableExtra("tinyGif")).getMedias().getTinyGif().getUrl().endsWith("/love1.gif"));

        // Shown again after Home, the tab starts over at the first page.
        BottomNavigationView tabs = fragment.requireActivity().findViewById(R.id.am_bottom_navigation);
        // Switching to Home and back must reload the tab. The count wait and the first item's URL
        // show the list starts again from page one.
        tabs.setSelectedItemId(R.id.item_home);
        tabs.setSelectedItemId(R.id.item_sticker);
        shadowOf(getMainLooper()).idle();
        waitUntil(() -> fragment.gifsList.getAdapter().getItemCount() == 18);
        layOut(fragment.gifsList);
        fragment.gifsList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(((Result) nextStarted().getSerializableExtra("tinyGif")).getMedias().getTinyGif().getUrl().endsWith("/love1.gif"));
    }
}
