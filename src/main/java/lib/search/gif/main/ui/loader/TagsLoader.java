/*
 * Contract for loading the GIF categories of one type.
 */
package lib.search.gif.main.ui.loader;

import android.content.Context;

public interface TagsLoader {

    /** Loads the categories of the given type; null means the featured ones. */
    void loadTags(Context context, String type);
}
