/*
 * Grid layout manager that picks its span count from a fixed column width. onLayoutChildren
 * divides the usable width (vertical) or height (horizontal) by columnWidth, but only when the
 * column width has changed since the last recount or the view size differs from the last layout
 * pass. needsRelayout, lastWidth and lastHeight carry that state between passes.
 */
package com.renrevan.lovestickerswautils;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridAutofitLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private boolean needsRelayout = true;
    private int lastWidth;
    private int lastHeight;

    public GridAutofitLayoutManager(Context context, int columnWidthPx) {
        super(context, 1);
        setColumnWidth(resolveColumnWidth(context, columnWidthPx));
    }

    /**
     * A non-positive width falls back to 48dp in pixels; at density 2.0 that is 96 px.
     */
    private int resolveColumnWidth(Context context, int columnWidthPx) {
        if (columnWidthPx <= 0) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        }
        return columnWidthPx;
    }

    public void setColumnWidth(int newColumnWidth) {
        // Zero, negative or unchanged widths are ignored, so they never force a recount.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            needsRelayout = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int widthSize = getWidth();
        int heightSize = getHeight();
        // A zero width or height means the view has not been measured yet, so the span count is
        // left as it is.
        if (columnWidth > 0 && widthSize > 0 && heightSize > 0 && (needsRelayout || lastWidth != widthSize || lastHeight != heightSize)) {
            int totalSpace;
            if (getOrientation() == RecyclerView.VERTICAL) {
                totalSpace = widthSize - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = heightSize - getPaddingTop() - getPaddingBottom();
            }
            // Example: width 1080 with 24 px padding on each side and 96 px columns gives 1032 /
            // 96 = 10 spans; max keeps at least one column when the space is narrower than a
            // column.
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            needsRelayout = false;
        }
        lastWidth = widthSize;
        lastHeight = heightSize;
        super.onLayoutChildren(recycler, state);
    }
}
