/*
 * Contract for loading a page of featured GIFs for a given Context.
 */
package lib.search.gif.main.ui.loader;

import android.content.Context;

public interface GifsLoader {

    /** Loads a page of featured GIFs; pos is the page token, empty for the first page. */
    void loadGifs(Context context, int limit, String pos, boolean isLoadMore);
}
