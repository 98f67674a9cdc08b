/*
 * Base of all adapter rows: the type is fixed at construction and is what the adapters return as
 * the RecyclerView view type.
 */
package lib.core.android.base.model.item;

/**
 * One row of a list adapter: its view type and its position within the page it came from.
 */
public abstract class ListItem {
    private final int type;
    private int position;

    protected ListItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns this so the call can be chained.
     */
    public ListItem setPosition(int position) {
        this.position = position;
        return this;
    }
}
