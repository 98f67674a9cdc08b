/*
 * Launches the entry screen and checks what it passes on: once the screen is finishing, the intent
 * it started must target the pack list and carry every asset pack, in the order tlove1, love1,
 * love2, love3, each flagged as a default pack.
 */
package com.renrevan.love.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

  @Test
  public void opensThePackListWithTheAssetPacks() {
    final EntryActivity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
    // Polls until the entry screen is finishing, and only then reads the intent it started.
    StickerPackListActivityTest.waitFor(activity::isFinishing);

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(StickerPackListActivity.class.getName(), next.getComponent().getClassName());
    List<StickerPack> packs = (ArrayList<StickerPack>) next.getSerializableExtra(StickerPackListActivity.EXTRA_STICKER_PACK_LIST_DATA);
    List<String> identifiers = new ArrayList<>();
    for (StickerPack pack : packs) {
      identifiers.add(pack.identifier);
      assertTrue(pack.defaultPack);
    }
    assertEquals(java.util.Arrays.asList("tlove1", "love1", "love2", "love3"), identifiers);
    // tlove1 holds 24 stickers, so index 23 is the last one, w24.webp.
    assertEquals(24, packs.get(0).getStickers().size());
    assertEquals("w24.webp", packs.get(0).getStickers().get(23).imageFile);
  }
}
