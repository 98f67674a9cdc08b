/*
 * Parcels a pack's name, four flags, tray image Uri and sticker list so that a whole pack can
 * travel in an Intent extra. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.renrevan.love.activities.sticker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.renrevan.love.sticker.PreviewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A built-in pack held in memory: its name, flags and the PreviewItems of its stickers. It is
 * passed between screens as the "info_pack" extra.
 */
public class StickerPack implements Parcelable {

    /**
     * Required by Parcelable; Android calls createFromParcel to rebuild each pack on the receiving
     * side.
     */
    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };

    public String name;
    public boolean animated;
    public boolean locked;
    public boolean premium;
    public boolean added;
    public Uri trayImage;
    private List<PreviewItem> stickers;

    public StickerPack() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and a stickers list written
     * as null reads back as null. The unchecked warning comes from the raw ArrayList that
     * readArrayList returns.
     */
    @SuppressWarnings("unchecked")
    protected StickerPack(Parcel in) {
        name = in.readString();
        animated = in.readByte() != 0;
        locked = in.readByte() != 0;
        premium = in.readByte() != 0;
        added = in.readByte() != 0;
        trayImage = in.readParcelable(Uri.class.getClassLoader());
        stickers = in.readArrayList(PreviewItem.class.getClassLoader());
    }

    public List<PreviewItem> getStickers() {
        return stickers;
    }

    public void setStickers(List<PreviewItem> stickers) {
        this.stickers = stickers;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Each boolean travels as one byte, 1 for true and 0 for false, which the != 0 test undoes
        // on reading.
        dest.writeByte((byte) (animated ? 1 : 0));
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeByte((byte) (premium ? 1 : 0));
        dest.writeByte((byte) (added ? 1 : 0));
        dest.writeParcelable(trayImage, flags);
        dest.writeList(stickers);
    }
}
