/*
 * Contract for starting a paged GIF search whose results go back to a view.
 */
package lib.app.gif.search.core.presenter;

public interface SearchPresenter {

    /** Searches a page of GIFs; pos is the page token, empty for the first page. */
    void search(String query, int limit, String pos, boolean paging);
}
