/*
 * Drives the sticker details screen and the greeting-card renderer with native graphics. One test
 * lets the pack list render the first greeting card into its disk cache and overwrites that cache
 * file with a solid green image. It then opens the details screen and checks that the screen shows
 * green and shares that same file, which proves it reuses the list's entry. The same test waits
 * for the fifth card, which the details screen renders itself, and checks that it is shared under
 * its own key. A second test renders an over-long greeting and checks that the text ends above the
 * bottom rows.
 */
package com.renrevan.love.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.greeting.GreetingCard;
import com.renrevan.love.greeting.GreetingFactory;
import com.renrevan.love.stickers.decode.TextStickerRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPackDetailsActivityTest {

  /**
   * Builds the intent the list screen sends and registers the activity in the shared started list,
   * so the teardown below destroys it.
   */
  private static StickerPackDetailsActivity startDetails(StickerPack pack) {
    Intent intent = new Intent().putExtra("sticker_pack", pack).putExtra("show_up_button", true);
    return StickerPackListActivityTest.start(StickerPackDetailsActivity.class, intent);
  }

  @After
  public void destroyStarted() {
    // The started list is static, so a fresh instance of the list test also clears the controllers
    // started by this class.
    new StickerPackListActivityTest().destroyStarted();
  }

  private static ImageView sticker(StickerPackDetailsActivity activity, int position) {
    RecyclerView grid = activity.findViewById(R.id.sticker_list);
    // Without an exact measure and layout the RecyclerView creates no holders, and
    // findViewHolderForAdapterPosition would return null for the requested cell.
    grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    grid.layout(0, 0, 720, 1280);
    return ((StickerImageViewHolder) grid.findViewHolderForAdapterPosition(position)).previewImage;
  }

  private static Uri shared(StickerPackDetailsActivity activity, ImageView sticker) {
    sticker.performClick();
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("image/*", share.getType());
    return share.getParcelableExtra(Intent.EXTRA_STREAM);
  }

  /**
   * The list renders tlove1/w1.webp as a greeting card under its cache key; the details screen
   * finds that same entry instead of rendering again, and shares it.
   */
  @Test
  public void showsTheListsCachedCardAndSharesIt() throws Exception {
    StickerPackListActivity list = StickerPackListActivityTest.startList();
    final StickerPackViewHolder row = StickerPackListActivityTest.firstRow(list);
    StickerPackListActivityTest.waitFor(() -> row.packImage4.getDrawable() != null);
    // Reads the list's render straight from the cache file named by the adapter's key for
    // tlove1/w1.webp.
    File cached = new File(list.getCacheDir(), "h_thmius/" + StickerPackListAdapter.buildCacheKey("tlove1", "w1.webp") + ".0");
    Bitmap card = BitmapFactory.decodeFile(cached.getPath());
    assertEquals(512, card.getWidth());
    // A card 512 pixels wide with ink between rows 380 and 500 shows that greeting text was drawn
    // beneath the picture.
    assertTrue("greeting text below the image", hasInk(card, 380, 500));
    // Marks the cached card, so the details screen can be seen to show this very entry.
    Bitmap mark = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
    mark.eraseColor(Color.GREEN);
    try (FileOutputStream out = new FileOutputStream(cached)) {
      mark.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    // Loads a fresh copy of the first pack to hand to the details screen as its extra.
    StickerPack pack = StickerPackLoader.loadStickerPacks(list).get(0);
    StickerPackDetailsActivity details = startDetails(pack);
    assertSame(details, StickerPackDetailsActivity.activityContext);
    assertEquals("Love Greetings", details.getSupportActionBar().getTitle().toString());
    assertEquals(24, ((RecyclerView) details.findViewById(R.id.sticker_list)).getAdapter().getItemCount());
    final ImageView sticker = sticker(details, 0);
    // Waits for a drawable wider than one pixel, not merely any drawable, before sampling its
    // centre.
    StickerPackListActivityTest.waitFor(() -> sticker.getDrawable() != null && sticker.getDrawable().getIntrinsicWidth() > 1);
    // Green at the centre can only come from the overwritten cache file, so the screen did not
    // render the card again.
    assertEquals(Color.GREEN, centre(sticker.getDrawable()));

    assertTrue(shared(details, sticker).getPath().endsWith(cached.getName()));

    // The fifth card is rendered by this screen; once shown, a tap shares that render too.
    int placeholder = centre(details.getDrawable(R.drawable.sticker_error));
    StickerPackListActivityTest.waitFor(() -> sticker(details, 4).getDrawable() != null
        && centre(sticker(details, 4).getDrawable()) != placeholder);
    // Key of the fifth sticker's render, with the same suffix as the cache file checked above.
    String fifth = StickerPackListAdapter.buildCacheKey("tlove1", pack.getStickers().get(4).imageFile) + ".0";
    Uri uri = shared(details, sticker(details, 4));
    assertTrue(uri.toString(), uri.getPath().endsWith(fifth));
  }

  /** A greeting too long for one line at the starting size is shrunk into its frame. */
  @Test
  public void aLongGreetingStaysInsideItsFrame() {
    Context context = RuntimeEnvironment.getApplication();
    GreetingCard card = GreetingFactory.createCard(context, "w1.webp", "tlove1");
    // Long enough that it cannot fit on one line at the card's starting text size.
    String text = "I love you more than words can say, today and every day of my life";
    // Copies every setting of the real tlove1/w1.webp card except the text, so only the text
    // length differs.
    GreetingCard longer = new GreetingCard(text, 0, card.getTextStyle(), card.getFrameRect(),
        card.getMaskRect(), card.fileName, card.themeName);
    Bitmap bitmap = new TextStickerRenderer().render(context, longer);
    assertTrue(hasInk(bitmap, 380, 500));
    // Ink still appears in rows 380 to 500, but rows 502 to 511 stay transparent, so the shrunk
    // text ends inside the frame.
    assertFalse("text below the frame", hasInk(bitmap, 502, 512));
  }

  /**
   * Draws the drawable scaled to 512 by 512 and returns its pixel at (256, 256), so a real image
   * and a placeholder can be told apart by colour.
   */
  private static int centre(Drawable drawable) {
    Bitmap shown = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, 512, 512);
    drawable.draw(new android.graphics.Canvas(shown));
    return shown.getPixel(256, 256);
  }

  /**
   * Samples every second row from top (inclusive) to bottom (exclusive) and every second column,
   * returning true at the first pixel with any alpha; for rows 380 to 500 on a card 512 wide that
   * is 60 rows of 256 samples.
   */
  private static boolean hasInk(Bitmap bitmap, int top, int bottom) {
    for (int y = top; y < bottom; y += 2) {
      for (int x = 0; x < bitmap.getWidth(); x += 2) {
        if (Color.alpha(bitmap.getPixel(x, y)) > 0) return true;
      }
    }
    return false;
  }
}
