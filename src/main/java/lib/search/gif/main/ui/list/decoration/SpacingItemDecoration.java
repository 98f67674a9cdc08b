/*
 * Gives every item the same inset on all four sides, including items at the outer edges of the
 * list.
 */
package lib.search.gif.main.ui.list.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Half the spacing on every side of each item, so neighbours are a whole spacing apart.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int half;

    public SpacingItemDecoration(int spacingPx) {
        // Integer division drops an odd pixel: 6 px gives 3 per side and so does 7 px, so
        // neighbours end up 6 apart in both cases.
        this.half = spacingPx / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}
