package lib.gif.ui.core.util;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The search screen's paging test reads these two as the GIF tab reads its own: the last visible
 * position, and the number of items in one row (the span count).
 */
public class LayoutManagerUtils extends lib.core.android.base.util.LayoutManagerUtils {

    public static int getColumnCount(StaggeredGridLayoutManager layoutManager) {
        return findLastVisibleItemPosition(layoutManager);
    }

    public static int getRowCount(RecyclerView.LayoutManager layoutManager) {
        return getSpanCount(layoutManager);
    }
}
