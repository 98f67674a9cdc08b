/*
 * Static helpers that let scroll code treat staggered grids and other layout managers alike.
 */
package lib.core.android.base.util;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class LayoutManagerUtils {

    /** The highest adapter position shown in any span, -1 when nothing is shown. */
    public static int findLastVisibleItemPosition(StaggeredGridLayoutManager layoutManager) {
        int last = RecyclerView.NO_POSITION;
        // Passing null makes the layout manager allocate one entry per span; e.g. spans reporting
        // 7 and 9 give 9, while a span with nothing visible reports NO_POSITION, which is -1.
        for (int position : layoutManager.findLastVisibleItemPositions(null)) {
            last = Math.max(last, position);
        }
        return last;
    }

    /** The number of columns of a staggered grid, 1 for any other layout manager. */
    public static int getSpanCount(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return 1;
    }
}
