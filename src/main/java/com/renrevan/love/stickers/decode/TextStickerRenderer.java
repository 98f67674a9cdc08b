/*
 * Renders a greeting card's text onto its background image to produce a sticker bitmap. render
 * loads the image from assets, letterboxes it into the card's mask rectangle and hands it to
 * drawText. drawText turns percentage bounds into pixels, searches for a text size whose
 * StaticLayout fills the height of the bounds, and draws that layout rotated and vertically
 * centred onto the bitmap in place. buildLayout builds each trial layout in the way the running
 * API level supports. The textPaint field is shared by every drawText call on one instance, so
 * paint settings left by one call carry into the next.
 */
package com.renrevan.love.stickers.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.renrevan.love.sticker.render.ShadowStyle;
import com.renrevan.love.sticker.render.TextStyle;
import com.renrevan.love.greeting.GreetingCard;

import java.io.IOException;
import java.io.InputStream;

public class TextStickerRenderer {
    /**
     * When false, drawText returns right after drawing the fitted layout once, skipping the
     * shadow, outline and text-on-path effects.
     */
    private boolean effectsEnabled = false;
    /**
     * Reused across drawText calls, each of which sets typeface, size and color again at its
     * start.
     */
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Returns a new bitmap the size of the source, filled with backgroundColor, with the whole
     * source scaled into a destination rectangle. rectDest.left and top are read as offsets from
     * the top-left corner, while right and bottom are read as distances from the right and bottom
     * edges.
     */
    public static Bitmap letterbox(Bitmap bitmap, Rect rectDest, int backgroundColor) {
        // Get the dimensions of the bitmap
        final int srcWidth = bitmap.getWidth();
        final int srcHeight = bitmap.getHeight();

        // Create a new bitmap with the letterbox background color
        final Bitmap letterboxedBitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(letterboxedBitmap);
        canvas.drawColor(backgroundColor);

        // Even out the horizontal and vertical insets
        Rect rectDest2;

        // Compares the horizontal inset sum with the vertical one and adds half the difference to
        // each inset on the smaller side, so the two sums match. Example on 100x100 with
        // (10,20,30,40): dx1 = 40 - 60 = -20, so 10 is added to the left and right insets, giving
        // a destination of (20,20,60,60).
        int dx1 = (rectDest.right + rectDest.left) - (rectDest.top + rectDest.bottom);
        // Bitmap filtering smooths the scaling of the source into the destination rectangle.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        if(dx1 >= 0) {
            // Example with (30,10,40,20) on 100x100: dx1 = 70 - 30 = 40, dy1 = 20, destination
            // (30,30,60,60). An odd difference loses one pixel to integer division.
            int dy1 = dx1 / 2;
            Rect rectSrc = new Rect(0, 0, srcWidth, srcHeight);
            rectDest2 = new Rect(rectDest.left,
                    rectDest.top + dy1,
                    srcWidth - rectDest.right,
                    srcHeight - rectDest.bottom - dy1);

            canvas.drawBitmap(bitmap, rectSrc, rectDest2, paint);
        } else {
            dx1 = -dx1 / 2;
            Rect rectSrc = new Rect(0, 0, srcWidth, srcHeight);
            rectDest2 = new Rect(rectDest.left + dx1,
                    rectDest.top,
                    srcWidth - rectDest.right - dx1,
                    srcHeight - rectDest.bottom);
            canvas.drawBitmap(bitmap, rectSrc, rectDest2, paint);
        }
        return letterboxedBitmap;
    }

    /**
     * Creates a {@link StaticLayout} with the specified text rendered using the `TextPaint` object.
     * <p>
     * Before calling, all the colors and the style of this paint object need to be set up.
     *
     * @param text the CharSequence to render
     * @param textPaint the paint object with styles
     * @param isVertical forces a line spacing multiplier of 1 below API 21
     * @param outerWidth the width of the layout in pixels; negative values are treated as 0
     * @param alignment the alignment of the text in the final layout, could be Alignment.ALIGN_NORMAL, ALIGN_OPPOSITE or ALIGN_CENTER
     * @param lineSpacing the line spacing multiplier
     */
    private static StaticLayout buildLayout(CharSequence text, TextPaint textPaint, boolean isVertical,
                                            int outerWidth, Layout.Alignment alignment, float lineSpacing) {
        int textWidthToScreenBounds = outerWidth;
        if (textWidthToScreenBounds < 0) {
            textWidthToScreenBounds = 0;
        }

        // From API 23 the builder is used with font padding excluded, so the layout height is just
        // the lines. The older constructor gets the same multiplier, zero extra spacing and
        // includePad false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, textWidthToScreenBounds)
                    .setAlignment(alignment)
                    .setLineSpacing(0, lineSpacing)
                    .setIncludePad(false)
                    .build();
        } else {
            // Every call in drawText passes isVertical false, so this override does not apply to
            // its layouts.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isVertical) {
                lineSpacing = 1;
            }
            return new StaticLayout(text, textPaint, textWidthToScreenBounds, alignment, lineSpacing, 0, false);
        }
    }

    /**
     * Draws styled text into base in place and returns it. With isRotated, the bounds and the
     * style's padding are percentages of the bitmap size; otherwise the bounds are pixels,
     * truncated to integers. A null base yields a new 1x1 bitmap with nothing drawn.
     */
    protected Bitmap drawText(Context context, Bitmap base,
                              RectF bounds, String initialText,
                              TextStyle textStyle, boolean isRotated) {
        // Different ways of drawing: Path| Rotation

        if (base == null) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        }

        // Small bitmaps get a larger factor, which is passed to the shadow and margin sizing: up
        // to 64x64 gives 6, up to 128x128 gives 4, up to 256x256 gives 2, and anything else gives
        // 1. A 200x300 bitmap gets 1 because its height exceeds 256.
        float canvasScale = 1f;
        if(base.getWidth() <= 64 && base.getHeight() <= 64)
            canvasScale = 6f;
        else if(base.getWidth() <= 128 && base.getHeight() <= 128)
            canvasScale = 4f;
        else if(base.getWidth() <= 256 && base.getHeight() <= 256)
            canvasScale = 2f;

        final Rect rectBounds = new Rect((int)bounds.left, (int)bounds.top,
                (int)bounds.right, (int)bounds.bottom);

        int padding = textStyle.getPadding();
        if(isRotated) {
            // Example: on a 512-wide bitmap a left bound of 10 becomes 512 * 10 / 100 = 51.
            // Multiplying before dividing keeps integer division from collapsing small percentages
            // to zero. Padding is taken from the width even though it is also subtracted from the
            // height.
            rectBounds.left = base.getWidth() * rectBounds.left / 100;
            rectBounds.right = base.getWidth() * rectBounds.right / 100;
            rectBounds.top = base.getHeight() * rectBounds.top / 100;
            rectBounds.bottom = base.getHeight() * rectBounds.bottom / 100;
            padding = base.getWidth() * textStyle.getPadding() / 100;
        }

        // Prepare the text
        String text = initialText;
        // Uppercasing uses the default locale, and the prefix and suffix are added afterwards, so
        // they keep their own case.
        if (textStyle.isUppercase()) {
            text = text.toUpperCase();
        }
        if (textStyle.getPrefix() != null) {
            text = textStyle.getPrefix() + " " + text;
        }
        if (textStyle.getSuffix() != null) {
            text += " " + textStyle.getSuffix();
        }

        // Each layout is given this width minus the padding, which is applied once, on the left.
        // buildLayout clamps a negative result to 0.
        int textWidthToScreenBounds = rectBounds.width();

        // Setup style params
        Typeface typeface = Typeface.DEFAULT;

        // If the font asset cannot be loaded, the default typeface stays in place.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), "fs/yanomb.ttf");
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        textPaint.setTypeface(typeface);
        textPaint.setTextSize(25);
        textPaint.setColor(textStyle.getTextColor());
        // The style's shadow goes on the paint only when no frame font is named, and it is given
        // canvasScale.
        if (textStyle.getImageName() == null) {
            textStyle.getShadowStyle().applyShadow(textPaint, textStyle.getShadowColor(), canvasScale);
        }

        // Prepare sizes
        Rect idealStartingTextBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), idealStartingTextBounds);

        StaticLayout fittedStaticLayout = buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                textStyle.getAlignment(), textStyle.getLineSpacing());

        // Calculating initial text size.
        final int textToScreenBoundsHeight = rectBounds.height() - padding;
        // Example: bounds 200 high with padding 20 leave 180 pixels of free height, so the search
        // starts at size 90.
        float idealTextSize = (float) (textToScreenBoundsHeight) / 2;

        textPaint.setTextSize(idealTextSize);
        // The size starts at half the free height. While its layout is taller than the free
        // height, it drops by 10, down to no less than 10; then it rises by 10 until the layout
        // is at least as tall as the free height. If the free height is zero or less, both loops
        // are skipped.
        float currentTextSize = idealTextSize;
        fittedStaticLayout = buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                textStyle.getAlignment(), textStyle.getLineSpacing());
        // Tracing from 90: while the layout is taller than 180, sizes 80, 70 and so on are tried,
        // stopping at 10 even if the text still overflows.
        while (fittedStaticLayout.getHeight() > textToScreenBoundsHeight && currentTextSize > 10) {
            currentTextSize -= 10;
            textPaint.setTextSize(currentTextSize);
            fittedStaticLayout = buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                    textStyle.getAlignment(), textStyle.getLineSpacing());
        }
        float fittedTextSize = currentTextSize;
        // Loop for increasing text size iteration by iteration.
        while (fittedStaticLayout.getHeight() < textToScreenBoundsHeight) {
            // fittedTextSize keeps the size from before each increase, so after this loop it holds
            // the last size whose layout was shorter than the free height.
            fittedTextSize = currentTextSize;
            currentTextSize += 10;
            textPaint.setTextSize(currentTextSize);
            fittedStaticLayout = buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                    textStyle.getAlignment(), textStyle.getLineSpacing());
        }

        // Step back to the last size that fitted, or keep the size reached above if its layout
        // already filled the height.
        textPaint.setTextSize(fittedTextSize);
        fittedStaticLayout = buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                textStyle.getAlignment(), textStyle.getLineSpacing());

        // The canvas draws straight into base, so the bitmap passed in is changed as well as
        // returned.
        Canvas canvas = new Canvas(base);
        // Rotate around the centre of the bounds.
        canvas.rotate(textStyle.getRotation(), (rectBounds.left + rectBounds.right) / 2, (rectBounds.bottom + rectBounds.top) / 2);

        // Offset label.
        canvas.translate(rectBounds.left + padding,
                rectBounds.top + (rectBounds.height() - fittedStaticLayout.getHeight()) / 2);

        // The translation centres the layout vertically. Example: a bounds top of 100, a height of
        // 200 and a layout 120 high give a y offset of 100 + 40 = 140. The rotation set above also
        // applies to this draw.
        fittedStaticLayout.draw(canvas);

        if(!effectsEnabled)
            return base;

        // These repeat the translation above, but only when the padded bounds have room. Otherwise
        // they stay 0, and the shadow branch keeps the current translation.
        int rectBounds_left = 0;
        int rectBounds_top = 0;

        if(rectBounds.width() - padding > 0 && rectBounds.height() - padding > 0) {
            rectBounds_left = rectBounds.left + padding;
            rectBounds_top = rectBounds.top + (rectBounds.height() - fittedStaticLayout.getHeight()) / 2;
        }

        if (textStyle.hasShadow()) {
            // Undoes the label offset, so the circular path below is placed in bitmap coordinates
            // while the rotation still applies.
            canvas.translate(-rectBounds_left, -rectBounds_top);

            // Drawing
            Rect rectTextSize = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rectTextSize);
            int textWidth = Math.round(textPaint.measureText(text));
            int textHeight = rectTextSize.height();

            // The circle's centre and radius are fractions of the bitmap: x is positionX times the
            // width, y is scaleX times the height, and the radius is shadowRadius times the
            // height.
            float x_origin = base.getWidth() * textStyle.getPositionX();
            float y_origin = base.getHeight() * textStyle.getScaleX();
            float radius = base.getHeight() * textStyle.getShadowRadius();

            Path path = new Path();
            path.addCircle(x_origin, y_origin, radius, Path.Direction.CW);

            Matrix matrix = new Matrix();
            RectF controlBounds = new RectF();
            path.computeBounds(controlBounds, true);
            // Rotating the circle 90 degrees about its own centre moves the point where the path
            // starts, and the text offset along the path is measured from that point.
            matrix.postRotate(90, controlBounds.centerX(), controlBounds.centerY());
            path.transform(matrix);

            // Half the circumference is pi times the radius, so scaleY picks a point along the
            // path in half-turns, and the text is centred on it. Example: radius 100, scaleY 0.5
            // and text width 80 give 157 - 40 = 117.
            final float startXPoint = (float) (textStyle.getScaleY() * Math.PI * radius - (textWidth / 2.0f));
            // Shifts the glyphs by half their measured height relative to the path.
            final float baselineShift = textHeight / 2.0f;

            canvas.drawTextOnPath(text, path, startXPoint, baselineShift, textPaint);
            // With a frame font named, the same text is drawn again on top in the stroke color
            // using that font. Otherwise a positive margin adds a stroked outline in the
            // background color, with its width from scaleMargin(canvasScale).
            if (textStyle.getImageName() != null) {
                textPaint.setColor(textStyle.getStrokeColor());
                Typeface typefaceFrame = Typeface.createFromAsset(context.getAssets(), textStyle.getImageName());
                textPaint.setTypeface(typefaceFrame);
                canvas.drawTextOnPath(text, path, startXPoint, baselineShift, textPaint);
            } else if (textStyle.getMargin() > 0) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(textStyle.getBackgroundColor());
                textPaint.setStrokeWidth(textStyle.scaleMargin(canvasScale));
                canvas.drawTextOnPath(text, path, startXPoint, baselineShift, textPaint);
            }
        } else {
            // Draws the fitted layout a second time over the text drawn earlier.
            fittedStaticLayout.draw(canvas);

            // The frame-font and margin cases rebuild the layout after changing the paint's
            // typeface or style, then draw it over the text.
            if (textStyle.getImageName() != null) {
                textPaint.setColor(textStyle.getStrokeColor());
                Typeface typefaceFrame = Typeface.createFromAsset(context.getAssets(), textStyle.getImageName());
                textPaint.setTypeface(typefaceFrame);
                fittedStaticLayout =
                        buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                                textStyle.getAlignment(), textStyle.getLineSpacing());
                fittedStaticLayout.draw(canvas);
            } else if (textStyle.getMargin() > 0) {
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(textStyle.getBackgroundColor());
                textPaint.setStrokeWidth(textStyle.scaleMargin(canvasScale));
                fittedStaticLayout =
                        buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                                textStyle.getAlignment(), textStyle.getLineSpacing());
                fittedStaticLayout.draw(canvas);
            } else if (textStyle.getShadowStyle() == ShadowStyle.NONE || textStyle.getShadowStyle() == ShadowStyle.DROP_SHADOW ||
                    textStyle.getShadowStyle() == ShadowStyle.GLOW) {
            } else if (textStyle.getShadowStyle() == ShadowStyle.GLOW) {
                textPaint.setShadowLayer(15 / canvasScale, 0, 0, textStyle.getOutlineWidth());
                fittedStaticLayout =
                        buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                                textStyle.getAlignment(), textStyle.getLineSpacing());
                fittedStaticLayout.draw(canvas);
            } else if (textStyle.getShadowStyle() == ShadowStyle.NONE) {
                final float shadowSize = 10;
                textPaint.setShadowLayer(shadowSize / canvasScale, 0, 0, textStyle.getOutlineWidth());
                fittedStaticLayout = buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                        textStyle.getAlignment(), textStyle.getLineSpacing());
                fittedStaticLayout.draw(canvas);
            } else if (textStyle.getShadowStyle() == ShadowStyle.GLOW) {
                final float stroke = 2 / canvasScale;
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(textStyle.getOutlineWidth());
                textPaint.setStrokeWidth(stroke);
                textPaint.setShadowLayer(0, 0, 0, textStyle.getOutlineWidth());
                fittedStaticLayout = buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                        textStyle.getAlignment(), textStyle.getLineSpacing());
                fittedStaticLayout.draw(canvas);
            } else if (textStyle.getShadowStyle() == ShadowStyle.GLOW) {
                float stroke = 2 / canvasScale;
                canvas.translate(stroke, stroke);
                textPaint.setStyle(Paint.Style.STROKE);
                textPaint.setColor(textStyle.getOutlineWidth());
                textPaint.setStrokeWidth(stroke);
                textPaint.setShadowLayer(0, 0, 0, textStyle.getOutlineWidth());
                fittedStaticLayout = buildLayout(text, textPaint, false, textWidthToScreenBounds - padding,
                        textStyle.getAlignment(), textStyle.getLineSpacing());
                fittedStaticLayout.draw(canvas);
            }
        }
        return base;
    }

    /**
     * Loads the card's background image, fits it to the mask rectangle and draws the card text
     * over it. The frame bounds are treated as percentages, because drawText is called with
     * isRotated true.
     */
    public Bitmap render(Context context, GreetingCard card) {
        TextStyle textStyle = card.getTextStyle();
        RectF scaledBounds = card.getMaskRect();
        RectF bounds = card.getFrameRect();
        String text = card.getText();
        Bitmap bitmap = null;

        // The asset path is "<themeName>/<fileName>". decodeStream may still return null, and
        // drawText handles that.
        try (InputStream in = context.getAssets().open(card.themeName + "/" + card.fileName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }

        Rect rectDest;

        // Without a mask rectangle the decoded bitmap goes to drawText unchanged. If decoding
        // failed, letterboxing is skipped and drawText returns its 1x1 placeholder.
        if (scaledBounds != null && bitmap != null) {
            // Mask bounds are percentages of the bitmap size, truncated to whole pixels: on a
            // 512x512 image a left of 10.5 becomes 53.
            rectDest = new Rect((int) (bitmap.getWidth() * scaledBounds.left / 100f),
                    (int) (bitmap.getHeight() * scaledBounds.top / 100f),
                    (int) (bitmap.getWidth() * scaledBounds.right / 100f),
                    (int) (bitmap.getHeight() * scaledBounds.bottom / 100f));
            bitmap = letterbox(bitmap, rectDest, Color.TRANSPARENT);
        }

        return drawText(context, bitmap, bounds, text, textStyle, true);
    }

}
