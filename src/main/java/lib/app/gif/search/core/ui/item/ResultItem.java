/*
 * List row that carries one value of any type; the search adapter's GIF rows are of this kind.
 */
package lib.app.gif.search.core.ui.item;

import lib.gif.ui.core.model.item.ListItem;

public class ResultItem<T> extends ListItem {
    private final T data;

    public ResultItem(int type, T data) {
        super(type);
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
