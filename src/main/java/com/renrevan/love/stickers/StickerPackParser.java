/*
 * Turns a contents.json stream into StickerPack objects. parse buffers the whole stream as UTF-8
 * text, then readStickerPack builds each pack and its stickers. A missing required value or an
 * empty sticker list throws JSONException, so one bad pack fails the whole file.
 */
package com.renrevan.love.stickers;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads contents.json: {"sticker_packs": [{"identifier", "name", "publisher", "tray_image_file",
 * "image_data_version", "animated_sticker_pack", "default_pack", "stickers": [{"image_file",
 * "emojis"}]}]}.
 */
public class StickerPackParser {

  public static List<StickerPack> parse(InputStream contentsInputStream) throws IOException, JSONException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int read;
    // Copies in 8 KB chunks until read returns -1; the stream is left open for the caller to
    // close.
    while ((read = contentsInputStream.read(buffer)) != -1) {
      bytes.write(buffer, 0, read);
    }
    JSONArray packsArray = new JSONObject(bytes.toString("UTF-8")).getJSONArray("sticker_packs");
    ArrayList<StickerPack> packs = new ArrayList<>();
    for (int i = 0; i < packsArray.length(); i++) {
      packs.add(readStickerPack(packsArray.getJSONObject(i)));
    }
    return packs;
  }

  private static StickerPack readStickerPack(JSONObject json) throws JSONException {
    String identifier = required(json, "identifier");
    String name = required(json, "name");
    String trayImageFile = required(json, "tray_image_file");
    JSONArray stickersArray = json.getJSONArray("stickers");
    List<Sticker> stickers = new ArrayList<>();
    for (int i = 0; i < stickersArray.length(); i++) {
      JSONObject stickerJson = stickersArray.getJSONObject(i);
      List<String> emojis = new ArrayList<>();
      // Emojis are optional: a missing array gives the sticker an empty list.
      JSONArray emojiArray = stickerJson.optJSONArray("emojis");
      for (int j = 0; emojiArray != null && j < emojiArray.length(); j++) {
        emojis.add(emojiArray.getString(j));
      }
      stickers.add(new Sticker(required(stickerJson, "image_file"), emojis));
    }
    if (stickers.isEmpty()) {
      throw new JSONException("sticker pack " + identifier + " has no stickers");
    }
    // Optional fields fall back to defaults: publisher to an empty string, image_data_version to
    // "1" and both flags to false.
    return new StickerPack(identifier, name, json.optString("publisher"), trayImageFile,
        json.optString("image_data_version", "1"), json.optBoolean("animated_sticker_pack"),
        json.optBoolean("default_pack"), stickers);
  }

  private static String required(JSONObject json, String key) throws JSONException {
    // optString yields an empty string for a missing key, so this one isEmpty test rejects both
    // absent and empty values.
    String value = json.optString(key);
    if (TextUtils.isEmpty(value)) {
      throw new JSONException(key + " cannot be empty");
    }
    return value;
  }
}
