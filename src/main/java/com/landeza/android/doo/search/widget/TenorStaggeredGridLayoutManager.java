/*
 * Adds nothing to StaggeredGridLayoutManager; its one constructor hands the span count and
 * orientation straight to the parent.
 */
package com.landeza.android.doo.search.widget;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * The staggered grid of the GIF lists.
 */
public class TenorStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public TenorStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
