/*
 * Receives taps on the suggestion chips in SearchResultsAdapter's header row.
 */
package lib.gif.ui.search.suggestion.listener;

public interface OnSuggestionClickListener {

    /** pos is the suggestion's index, id and text its text. */
    void onSuggestionClick(int pos, String id, String text);
}
