/*
 * Kept abstract with a forwarding constructor so that search rows such as ResultItem can extend
 * it.
 */
package lib.gif.ui.core.model.item;

/**
 * The same list row as lib.core.android.base's, under the name the search screens use.
 */
public abstract class ListItem extends lib.core.android.base.model.item.ListItem {

    protected ListItem(int type) {
        super(type);
    }
}
