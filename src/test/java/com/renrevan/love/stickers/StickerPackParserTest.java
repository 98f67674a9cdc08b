/*
 * Feeds hand-made JSON to StickerPackParser. One minimal pack checks the defaults given to fields
 * it leaves out, and variants of that pack, each lacking one required value, must throw
 * JSONException.
 */
package com.renrevan.love.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerPackParserTest {
  /**
   * The smallest accepted pack: identifier, name, tray image and one sticker with two emojis.
   */
  private static final String PACK = "{\"identifier\":\"p1\",\"name\":\"Pack\",\"tray_image_file\":\"tray.png\","
      + "\"stickers\":[{\"image_file\":\"a.webp\",\"emojis\":[\"x\",\"y\"]}]}";

  private static List<StickerPack> parse(String pack) throws Exception {
    // Wraps the pack in the top-level sticker_packs array that the parser reads.
    String json = "{\"sticker_packs\":[" + pack + "]}";
    return StickerPackParser.parse(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
  }

  @Test
  public void optionalFieldsTakeTheirDefaults() throws Exception {
    StickerPack pack = parse(PACK).get(0);
    // An absent image_data_version becomes "1", and both flags default to false.
    assertEquals("1", pack.imageDataVersion);
    assertFalse(pack.defaultPack);
    assertFalse(pack.animatedStickerPack);
    assertEquals(2, pack.getStickers().get(0).emojis.size());
  }

  @Test
  public void eachRequiredFieldMissingFails() throws Exception {
    // The variants drop the identifier, empty the name, drop the tray image, drop a sticker's
    // image file, or leave the stickers array empty; an empty name counts as missing.
    String[] broken = {
        PACK.replace("\"identifier\":\"p1\",", ""),
        PACK.replace("\"name\":\"Pack\"", "\"name\":\"\""),
        PACK.replace("\"tray_image_file\":\"tray.png\",", ""),
        PACK.replace("\"image_file\":\"a.webp\",", ""),
        PACK.replace("{\"image_file\":\"a.webp\",\"emojis\":[\"x\",\"y\"]}", ""),
    };
    for (String pack : broken) {
      try {
        parse(pack);
        // Reached only when parse accepts a broken pack.
        fail("parsed without a required field: " + pack);
      } catch (JSONException expected) {
      }
    }
  }
}
