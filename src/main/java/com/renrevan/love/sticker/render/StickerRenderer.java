package com.renrevan.love.sticker.render;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.renrevan.love.sticker.TemplateItem;

public class StickerRenderer {

    /**
     * Pixel bound used when decoding in render. renderSized changes it for this instance and for
     * every later call.
     */
    private int maxSize = 128;
    /**
     * Shared by every drawText call, so one renderer must not draw on two threads at once.
     */
    private TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    //Вписывает изображение в поля, выравнивая рамку до квадрата
    public static Bitmap fitBitmap(Bitmap source, Rect margin, int color) {
        // Output keeps the source size but has no alpha. The color fills whatever the scaled
        // source does not cover.
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);

        int marginDifference = margin.left + margin.right;
        Rect rect;
        // marginDifference is the horizontal minus the vertical margin total. Half the difference
        // goes onto each side of the smaller pair, so both axes lose the same amount. Example: left
        // 10, right 10, top 2 and bottom 4 give marginDifference 14 and half 7, so 20 pixels come
        // off each axis. An odd difference loses one pixel to integer division.
        marginDifference = marginDifference - margin.top - margin.bottom;
        int half;
        if (marginDifference >= 0) {
            half = marginDifference / 2;
            rect = new Rect(margin.left, margin.top + half, width - margin.right, height - (margin.bottom + half));
        } else {
            half = -marginDifference / 2;
            rect = new Rect(margin.left + half, margin.top, width - (margin.right + half), height - margin.bottom);
        }

        canvas.drawBitmap(source, new Rect(0, 0, width, height), rect, new Paint(Paint.FILTER_BITMAP_FLAG));

        return bitmap;
    }

    private static StaticLayout buildLayout(CharSequence text, TextPaint paint,
                                            boolean boring, int width, Layout.Alignment alignment, float lineSpacing) {

        StaticLayout layout;
        // StaticLayout rejects a negative width, so padding wider than the frame is clamped to
        // zero.
        if (width < 0) width = 0;
        float spacingMult = lineSpacing;

        // lineSpacing acts as a multiplier on every path. The builder takes it as its second
        // argument, and the old constructor takes it in the spacingmult slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(alignment)
                    .setLineSpacing(0, spacingMult)
                    .setIncludePad(false)
                    .build();
            return layout;
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout = new StaticLayout(text, paint, width, alignment, spacingMult, 0, false);
        } else {
            // Before Lollipop, a boring layout gets plain single spacing.
            if (boring) {
                spacingMult = 1;
            }
            layout = new StaticLayout(text, paint, width, alignment, spacingMult, 0, false);
        }

        return layout;
    }

    protected Bitmap drawText(Context context, Bitmap bitmap, RectF frame, String text, TextStyle style, boolean autoSize) {
        // A null input yields a 1x1 placeholder and nothing is drawn.
        if (bitmap == null)
            return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

        // Smaller bitmaps get a larger factor, which divides the shadow size: 6 up to 64 px, 4 up
        // to 128, 2 up to 256, and 1 otherwise.
        float factor = 1;
        if (bitmap.getWidth() <= 64 && bitmap.getHeight() <= 64)
            factor = 6;
        else if (bitmap.getWidth() <= 128 && bitmap.getHeight() <= 128)
            factor = 4;
        else if (bitmap.getWidth() <= 256 && bitmap.getHeight() <= 256)
            factor = 2;

        Rect margin = new Rect((int)frame.left, (int)frame.top, (int)frame.right, (int)frame.bottom);
        int padding = style.getPadding();

        // With autoSize, the frame and padding are percentages. On a 128 px wide bitmap, frame
        // left 10 and right 90 become 12 and 115. Padding is a percentage of the width only.
        if (autoSize) {
            margin.left = bitmap.getWidth() * margin.left / 100;
            margin.right = bitmap.getWidth() * margin.right / 100;
            margin.top = bitmap.getHeight() * margin.top / 100;
            margin.bottom = bitmap.getHeight() * margin.bottom / 100;
            padding = bitmap.getWidth() * style.getPadding() / 100;
        }

        // Uppercasing runs before the prefix and suffix are added, so those keep their own case.
        if (style.isUppercase())
            text = text.toUpperCase();

        if (style.getPrefix() != null)
            text = style.getPrefix() + " " + text;

        if (style.getSuffix() != null)
            text = text + " " + style.getSuffix();

        int textWidth = margin.width();
        Typeface typeface = Typeface.DEFAULT;

        // If the font asset fails to load, the default typeface is kept.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fs/yanomb.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        paint.setTypeface(typeface);
        paint.setTextSize(25);
        paint.setColor(style.getTextColor());
        // A shadow is set only for styles without an image name, and such a style must then have a
        // shadow style. Other styles clear the shadow a previous call left on the shared paint.
        if (style.getImageName() == null) style.getShadowStyle().applyShadow(paint, style.getShadowColor(), factor);
        else paint.clearShadowLayer();

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        StaticLayout layout = buildLayout(text, paint, false, textWidth - padding, style.getAlignment(), style.getLineSpacing());
        int textHeight = margin.height() - padding;

        // The search starts at half the usable height, and the first loop check measures the layout
        // built at that size.
        paint.setTextSize(textHeight / 2.0f);
        float size = paint.getTextSize();
        layout = buildLayout(text, paint, false, textWidth - padding, style.getAlignment(), style.getLineSpacing());

        //Увеличиваем шрифт, пока текст не заполнит высоту рамки
        while (layout.getHeight() < textHeight) {
            // Grows in steps of 10 until the text is at least as tall as the frame. A height of
            // zero or less skips the loop.
            size = size + 10;
            paint.setTextSize(size);
            layout = buildLayout(text, paint, false, textWidth - padding, style.getAlignment(), style.getLineSpacing());
        }

        // Steps back one increment, normally to the last size that stayed below the frame height.
        // Sizes of 20 or less are left alone.
        if (size > 20)
            size -= 10;

        paint.setTextSize(size);
        layout = buildLayout(text, paint, false, textWidth - padding, style.getAlignment(), style.getLineSpacing());

        // Text that is taller than the frame even at the start size, such as a long name that
        // wraps in a small frame, shrinks in steps of 1 until it fits.
        while (layout.getHeight() > textHeight && size > 1) {
            size = size - 1;
            paint.setTextSize(size);
            layout = buildLayout(text, paint, false, textWidth - padding, style.getAlignment(), style.getLineSpacing());
        }

        // Draws into the given bitmap in place, so that bitmap must be mutable.
        Canvas canvas = new Canvas(bitmap);
        // Rotates about the frame centre, and the rotation also applies to the translation below.
        canvas.rotate(style.getRotation(), (margin.left + margin.right) / 2, (margin.bottom + margin.top) / 2);
        // Padding shifts only the left edge. The layout is already narrower by the padding, so its
        // right edge stays at the frame. Vertically the block is centred in the frame.
        canvas.translate(margin.left + padding, margin.top + (margin.height() - layout.getHeight()) / 2);
        layout.draw(canvas);

        return bitmap;
    }

    //рендер единичной наклейки
    public Bitmap render(Context context, TemplateItem template) {
        TextStyle style = template.getTextStyle();
        RectF mask = template.getMaskRect();
        RectF frame = template.getFrameRect();
        // The drawn text is the template's text, which is also its name.
        String text = template.getText();

        Resources res = context.getResources();
        // Decoded as a mutable bitmap, no smaller than maxSize on either side unless the resource
        // itself is smaller.
        Bitmap bitmap = BitmapDecoder.decodeSampledResource(res, template.getIndex(), maxSize, maxSize);

        if (mask != null) {
            // Mask values are percentages of the decoded bitmap's size.
            Rect maskRect = new Rect((int)(mask.left * bitmap.getWidth() / 100), (int)(mask.top * bitmap.getHeight() / 100),
                    (int)(mask.right * bitmap.getWidth() / 100), (int)(mask.bottom * bitmap.getHeight() / 100));
            bitmap = StickerRenderer.fitBitmap(bitmap, maskRect, Color.WHITE);
        }

        bitmap = drawText(context, bitmap, frame, text, style, true);
        return bitmap;
    }

    //рендер единичной наклейки
    public Bitmap renderSized(Context context, TemplateItem template, int size) {
        // The new size persists for later render calls on this instance.
        maxSize = size;
        return render(context, template);
    }

}
