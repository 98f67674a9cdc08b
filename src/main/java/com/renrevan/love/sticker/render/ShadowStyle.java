/*
 * Sets or clears a text shadow on a TextPaint, with the shadow scaled down by a size factor.
 */
package com.renrevan.love.sticker.render;

import android.text.TextPaint;

public enum ShadowStyle {
    NONE,
    DROP_SHADOW,
    GLOW;

    /**
     * The old shadow is always cleared first, so NONE leaves the paint with no shadow. For
     * example, factor 4 gives a DROP_SHADOW radius of 1.25 and offset of 0.75, and a centred GLOW
     * radius of 2.5.
     */
    public void applyShadow(TextPaint paint, int shadowColor, float factor) {
        paint.clearShadowLayer();

        float distance;
        float radius;

        switch (this) {
            case DROP_SHADOW:
                radius = 5 / factor ;
                distance = 3 / factor;
                paint.setShadowLayer(radius, distance, distance, shadowColor);
                break;

            case GLOW:
                radius = 10 / factor;
                paint.setShadowLayer(radius, 0, 0, shadowColor);
                break;
        }
    }
}
