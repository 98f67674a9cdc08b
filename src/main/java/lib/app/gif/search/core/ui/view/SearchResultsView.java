/*
 * Callbacks a search screen receives from SearchPresenterImpl; paging is the flag that was given
 * to search.
 */
package lib.app.gif.search.core.ui.view;

import com.tenor.android.core.response.impl.GifsResponse;

import lib.core.android.base.view.BaseView;

public interface SearchResultsView extends BaseView {

    void onSearchResults(GifsResponse response, boolean paging);

    void onSearchFailed(Throwable error, boolean paging);
}
