/*
 * Makes an image cell square: after the normal measure pass it sets both sides to one length,
 * taken from the measured width or, with VERTICAL, from the height the parent offers.
 */
package com.renrevan.lovestickerswautils.weiget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Square ImageView for sticker cells: its height follows the width, or with VERTICAL orientation
 * its width follows the height (for a horizontal strip of fixed height).
 */
public class CSImageView extends ImageView {
    private int orientation = LinearLayout.HORIZONTAL;

    public CSImageView(Context context) {
        super(context);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Requests a new layout so the changed rule applies at the next measure; any value other
        // than VERTICAL measures as horizontal.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int side = orientation == LinearLayout.VERTICAL
                ? MeasureSpec.getSize(heightMeasureSpec) : getMeasuredWidth();
        setMeasuredDimension(side, side);
    }
}
