/*
 * Draws a single spark bitmap on the diagonal that runs up and right from the view's center. The
 * flare bitmap is decoded only to measure where the spark starts.
 */
package com.renrevan.lovestickerswautils.weiget.review;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renrevan.happylove.R;

public class StarlightView extends View{

    public Bitmap flareBitmap;
    public Bitmap sparkBitmap;
    public Paint paint;


    public StarlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flareBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.e3);
        sparkBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.e2);
        paint = new Paint();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) return;
        // Starts where a centered flare's upper-right corner would be, then pulls the spark inside
        // the right and top edges.
        float x = getWidth() / 2f + flareBitmap.getWidth() / 2f;
        float y = getHeight() / 2f - flareBitmap.getHeight() / 2f;

        if (x + sparkBitmap.getWidth() > getWidth()) {
            x = getWidth() - sparkBitmap.getWidth();
        }

        if (y - sparkBitmap.getHeight() < 0) {
            y = sparkBitmap.getHeight();
        }

        // Snaps onto the 45-degree diagonal by cutting the larger of the rightward and upward
        // offsets to match the smaller. For example, with a 200×200 view, an 80×60 flare and a
        // 20×20 spark, x = 140 and y = 70, so the offsets are 40 and 30 and x becomes 130. The
        // spark's bottom-left corner is then at (130, 70).
        if (x - getWidth() / 2f > getHeight() / 2f - y) {
            x = getHeight() / 2f + getWidth() / 2f - y;
        } else {
            y = getHeight() / 2f - (x - getWidth() / 2f);
        }

        canvas.drawBitmap(sparkBitmap, x, y - sparkBitmap.getHeight(), paint);
    }
}
