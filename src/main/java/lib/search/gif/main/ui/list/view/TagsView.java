/*
 * Callbacks for a loaded list of tags or for a failure.
 */
package lib.search.gif.main.ui.list.view;

import com.tenor.android.core.model.impl.Tag;

import java.util.List;

public interface TagsView {

    void onTagsLoaded(List<Tag> tags);

    void onTagsFailed(Throwable error);
}
