/*
 * Gives each RecyclerView item the same empty margin on all four sides, with the size passed in
 * pixels or read from a dimension resource.
 */
package com.renrevan.love;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    public  MarginItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    public static MarginItemDecoration fromContext(Context context) {
        int spacing = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
        return new MarginItemDecoration(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
