/*
 * Holds the serializable settings for drawing a sticker's text: colours, padding, alignment,
 * rotation, line spacing, case, shadow and scale. The no-argument constructor fills in defaults,
 * and the long constructor copies its arguments into the fields. The getters return the fields
 * unchanged, apart from hasShadow and scaleMargin, which derive a value.
 */
package com.renrevan.love.sticker.render;

import android.graphics.Color;
import android.text.Layout;

import java.io.Serializable;

public class TextStyle implements Serializable {

    private int textColor;
    private int strokeColor;
    private int margin;
    private String imageName;
    private int padding;
    private Layout.Alignment alignment;
    private int rotation;
    private float lineSpacing;
    private boolean uppercase;
    private ShadowStyle shadowStyle;
    private int shadowColor;
    private int outlineWidth;
    private int backgroundColor;
    /**
     * Neither constructor assigns prefix or suffix, so after either one they are null and their
     * getters return null.
     */
    private String prefix;
    private String suffix;
    private float shadowRadius;
    private float positionX;
    private float scaleX;
    private float scaleY;

    public TextStyle() {
        textColor = Color.BLACK;
        strokeColor = Color.WHITE;
        imageName = null;
        padding = 0;
        alignment = Layout.Alignment.ALIGN_CENTER;
        rotation = 0;
        // A value of 1 means single spacing when it is used as the StaticLayout spacing
        // multiplier.
        lineSpacing = 1;
        // shadowStyle stays null here, so getShadowStyle returns null unless the other constructor
        // supplied a style.
        shadowStyle = null;
        shadowColor = Color.DKGRAY;
        outlineWidth = 0;
        // uppercase is not assigned here, so it keeps the Java default of false.
        backgroundColor = Color.BLACK;
        margin = 0;
        shadowRadius = 0;
        positionX = 0.5f;
        scaleX = 1;
        scaleY = 1;
    }

    public TextStyle(int textColor, int strokeColor, String text, String imageName,
                     int padding, Layout.Alignment alignment, int rotation, float lineSpacing,
                     boolean flipH, boolean uppercase, ShadowStyle shadowStyle,
                     int shadowColor, int outlineWidth, int backgroundColor, int margin,
                     float shadowRadius, float positionX, float scaleX, float scaleY) {

        this.textColor = textColor;
        this.strokeColor = strokeColor;
        this.imageName = imageName;
        this.padding = padding;
        this.alignment = alignment;
        this.rotation = rotation;
        this.lineSpacing = lineSpacing;
        this.uppercase = uppercase;
        this.shadowStyle = shadowStyle;
        this.outlineWidth = outlineWidth;
        this.shadowColor = shadowColor;
        this.backgroundColor = backgroundColor;
        this.margin = margin;
        this.shadowRadius = shadowRadius;
        this.positionX = positionX;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public int getOutlineWidth() {
        return outlineWidth;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getScaleX() {
        return scaleX;
    }


    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public int getTextColor() {
        return textColor;
    }

    public boolean isUppercase() {
        return uppercase;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMargin() {
        return margin;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public String getImageName() {
        return imageName;
    }

    public int getPadding() {
        return padding;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public int getRotation() {
        return rotation;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public ShadowStyle getShadowStyle() {
        return shadowStyle;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * A shadow counts as present only when shadowRadius is nonzero, and shadowStyle plays no part
     * in this. The default constructor's radius of 0 therefore gives false.
     */
    public boolean hasShadow() {
        return shadowRadius != 0;
    }

    /**
     * Divides the stored margin by factor as a float. For example, margin 10 and factor 4 give
     * 2.5. A factor of 0 gives infinity for a nonzero margin and NaN for a margin of 0.
     */
    public float scaleMargin(float factor) {
        return margin / factor;
    }
}
