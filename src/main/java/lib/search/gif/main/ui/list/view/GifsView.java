/*
 * Callbacks for a featured GIF page; isLoadMore tells an appended page from the first.
 */
package lib.search.gif.main.ui.list.view;

import com.tenor.android.core.response.impl.FeaturedGifResponse;

public interface GifsView {

    void onGifsLoaded(FeaturedGifResponse response, boolean isLoadMore);

    void onGifsFailed(Throwable error, boolean isLoadMore);
}
