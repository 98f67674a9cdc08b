/*
 * Plain data item holding a resource id, name, path and category, parcelable so it can travel in a
 * Bundle such as the preview dialog's arguments. writeToParcel and the Parcel constructor use the
 * same field order: path, name, resId, category.
 */
package com.renrevan.love.sticker;

import android.os.Parcel;
import android.os.Parcelable;

public class PreviewItem extends StickerBase implements Parcelable {

    public static final Creator<PreviewItem> CREATOR = new Creator<PreviewItem>() {
        @Override
        public PreviewItem createFromParcel(Parcel in) {
            return new PreviewItem(in);
        }

        @Override
        public PreviewItem[] newArray(int size) {
            return new PreviewItem[size];
        }
    };

    /**
     * The preview adapter skips items whose resId is 0.
     */
    public int resId;
    public String name;
    public String path;
    public String category;

    public PreviewItem(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }

    public PreviewItem(int resId, String name, String category) {
        this.resId = resId;
        this.name = name;
        this.category = category;
    }

    /**
     * Leaves resId at 0 and the three strings null.
     */
    public PreviewItem() {
        super();
    }

    /**
     * Protected so TemplateItem can read these four fields first, before its own.
     */
    protected PreviewItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        resId = in.readInt();
        category = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(resId);
        dest.writeString(category);
    }
}
