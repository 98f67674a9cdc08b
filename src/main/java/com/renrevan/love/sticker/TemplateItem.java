/*
 * Template preview carrying text, an index, a text style and two rectangles. The constructor
 * passes index and text to PreviewItem as resId and name. Its parcel form appends index, text,
 * style and the two rectangles after the PreviewItem fields; the style goes through Java
 * serialization and the rectangles are written as Parcelables.
 */
package com.renrevan.love.sticker;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.renrevan.love.sticker.render.TextStyle;

/**
 * A preview built from a text template. isLocked is always true, so the adapter renders it and
 * caches it by text and index.
 */
public class TemplateItem extends PreviewItem implements Parcelable {

    /**
     * Its own CREATOR makes an unparcelled TemplateItem come back with its template fields and
     * locked state, rather than as a plain PreviewItem.
     */
    public static final Creator<TemplateItem> CREATOR = new Creator<TemplateItem>() {
        @Override
        public TemplateItem createFromParcel(Parcel in) {
            return new TemplateItem(in);
        }

        @Override
        public TemplateItem[] newArray(int size) {
            return new TemplateItem[size];
        }
    };
    private int index;
    private String text;
    private TextStyle textStyle;
    private RectF maskRect;
    private RectF frameRect;

    /**
     * Read order must match writeToParcel: superclass fields, then index, text, textStyle,
     * maskRect, frameRect.
     */
    protected TemplateItem(Parcel in) {
        super(in);
        index = in.readInt();
        text = in.readString();
        // TextStyle must be Serializable, both for this cast and for writeSerializable.
        textStyle = (TextStyle) in.readSerializable();
        // RectF's class loader is passed so each rectangle can be rebuilt. A null rectangle reads
        // back as null.
        maskRect = in.readParcelable(RectF.class.getClassLoader());
        frameRect = in.readParcelable(RectF.class.getClassLoader());
    }

    public TemplateItem(final String text, final int index, final TextStyle textStyle, final RectF frameRect, final RectF maskRect) {
        // index becomes resId and text becomes name, so the adapter's resId and ".gif" name checks
        // apply to these values.
        super(index, text);
        this.index = index;
        this.text = text;
        this.textStyle = textStyle;
        this.frameRect = frameRect;
        this.maskRect = maskRect;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    public int getIndex() {
        return index;
    }

    public RectF getMaskRect() {
        return maskRect;
    }

    public RectF getFrameRect() {
        return frameRect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public String getText() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields go first, so super(in) in the Parcel constructor reads them back
        // in place.
        super.writeToParcel(dest, flags);
        dest.writeInt(index);
        dest.writeString(text);
        dest.writeSerializable(textStyle);
        dest.writeParcelable(maskRect, flags);
        dest.writeParcelable(frameRect, flags);
    }
}
