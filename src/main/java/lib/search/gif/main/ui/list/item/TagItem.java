/*
 * Row holding one Tag, as TagsAdapter stores them.
 */
package lib.search.gif.main.ui.list.item;

import com.tenor.android.core.model.impl.Tag;

public class TagItem extends DataItem<Tag> {

    public TagItem(int type, Tag tag) {
        super(type, tag);
    }
}
