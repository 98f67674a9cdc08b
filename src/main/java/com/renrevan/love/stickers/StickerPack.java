/*
 * Carries one bundled pack's fields as read from contents.json, fixed after parsing, plus a
 * mutable enabled flag. It is Serializable so that whole lists travel in Intent extras between the
 * entry, list and details screens.
 */
package com.renrevan.love.stickers;

import java.io.Serializable;
import java.util.List;

/**
 * A sticker pack from assets/contents.json. Default packs are shown as greeting cards rendered on
 * their images; enabled means WhatsApp reports the pack as already added.
 */
public class StickerPack implements Serializable {
  public final String identifier;
  public final String name;
  public final String publisher;
  public final String trayImageFile;
  public final String imageDataVersion;
  public final boolean animatedStickerPack;
  public final boolean defaultPack;
  private final List<Sticker> stickers;
  private boolean enabled;

  StickerPack(String identifier, String name, String publisher, String trayImageFile, String imageDataVersion,
              boolean animatedStickerPack, boolean defaultPack, List<Sticker> stickers) {
    this.identifier = identifier;
    this.name = name;
    this.publisher = publisher;
    this.trayImageFile = trayImageFile;
    this.imageDataVersion = imageDataVersion;
    this.animatedStickerPack = animatedStickerPack;
    this.defaultPack = defaultPack;
    this.stickers = stickers;
  }

  public List<Sticker> getStickers() {
    return stickers;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * Package-private, so code outside this package cannot change it; the list screen resets it on
   * every resume from the whitelist check.
   */
  void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
