/*
 * Stores one sticker's file name inside its pack's asset folder, together with its emojis. It is
 * Serializable so that packs carrying it fit in Intent extras.
 */
package com.renrevan.love.stickers;

import java.io.Serializable;
import java.util.List;

/**
 * One sticker of an asset pack, as listed in contents.json.
 */
public class Sticker implements Serializable {
  public final String imageFile;
  public final List<String> emojis;

  Sticker(String imageFile, List<String> emojis) {
    this.imageFile = imageFile;
    this.emojis = emojis;
  }
}
