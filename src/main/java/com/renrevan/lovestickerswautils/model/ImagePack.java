/*
 * Serializable holder of a pack's cover image and its sticker list; both start null until set, and
 * the getters return the stored references as given.
 */
package com.renrevan.lovestickerswautils.model;

import java.io.Serializable;
import java.util.List;

public class ImagePack implements Serializable {

    private StickerImage cover;
    private List<StickerImage> stickers;

    public ImagePack() {

    }

    public void setId(int id) {
    }

    public void setName(String name) {
    }

    public StickerImage getCover() {
        return cover;
    }

    public List<StickerImage> getStickers() {
        return stickers;
    }

    public void setCover(StickerImage cover) {
        this.cover = cover;
    }

    public void setStickers(List<StickerImage> stickers) {
        this.stickers = stickers;
    }
}
