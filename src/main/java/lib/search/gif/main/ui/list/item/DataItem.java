/*
 * Generic row that pairs a view type with one value, such as a Result or a string resource id.
 */
package lib.search.gif.main.ui.list.item;

import lib.core.android.base.model.item.ListItem;

public class DataItem<T> extends ListItem {
    private final T data;

    public DataItem(int type, T data) {
        super(type);
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
