/*
 * Tests the pack list screen and provides the helpers the other sticker screen tests share:
 * waitFor, start, startList, firstRow, and the static started list with its teardown. start
 * records every ActivityController it creates, and destroyStarted walks each one through pause,
 * stop and destroy after a test. The tests check a row's title and previews, and that tapping a
 * row opens the details screen. They also check that adding without WhatsApp shows a validation
 * dialog, that a successful add turns off that row's add button, and that a rebound row shows only
 * its new pack's images.
 */
package com.renrevan.love.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.renrevan.happylove.FileProviderRoots;
import com.renrevan.happylove.R;
import com.whatsapp.WhatsAppStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPackListActivityTest {

  /** Runs the main looper until the condition holds, while AsyncTasks and Glide work on their threads. */
  static void waitFor(BooleanSupplier condition) {
    // Runs at most 1000 rounds with 20 ms sleeps, about 20 seconds plus the looper's own work,
    // before the final assertion reports a timeout.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // An interrupt ends the wait as a test failure rather than being swallowed.
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /**
   * Static, so helpers called from other test classes register into it and one teardown destroys
   * them all.
   */
  static final List<ActivityController<?>> started = new ArrayList<>();

  static <T extends Activity> T start(Class<T> type, Intent intent) {
    FileProviderRoots.forget();
    // The controller is recorded before setup runs, so the teardown still reaches it if setup
    // throws.
    ActivityController<T> controller = Robolectric.buildActivity(type, intent);
    started.add(controller);
    return controller.setup().get();
  }

  /** Destroying cancels the screens' pending render tasks, so none runs into the next test. */
  @After
  public void destroyStarted() {
    for (ActivityController<?> controller : started) {
      // Walks each activity through the normal lifecycle order down to destroy.
      controller.pause().stop().destroy();
    }
    started.clear();
  }

  static StickerPackListActivity startList() {
    Context context = RuntimeEnvironment.getApplication();
    // Loads the packs here and passes them as the extra, so the list starts without going through
    // the entry screen.
    Intent intent = new Intent(context, StickerPackListActivity.class)
        .putExtra(StickerPackListActivity.EXTRA_STICKER_PACK_LIST_DATA, StickerPackLoader.loadStickerPacks(context));
    return start(StickerPackListActivity.class, intent);
  }

  static StickerPackViewHolder firstRow(StickerPackListActivity activity) {
    RecyclerView list = activity.findViewById(R.id.sticker_pack_list);
    // An exact 720 by 1280 layout makes the RecyclerView bind its visible rows, so position 0 has
    // a holder.
    list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 720, 1280);
    return (StickerPackViewHolder) list.findViewHolderForAdapterPosition(0);
  }

  @Test
  public void listsPacksWithRenderedPreviewsAndOpensDetails() {
    StickerPackListActivity activity = startList();
    final StickerPackViewHolder row = firstRow(activity);

    assertEquals("Love Greetings", row.titleView.getText().toString());
    // The fourth preview image is filled asynchronously, so the test waits for it before going on.
    waitFor(() -> row.packImage4.getDrawable() != null);
    assertTrue(row.addButton.hasOnClickListeners());

    row.rootView.performClick();
    Intent details = shadowOf(activity).getNextStartedActivity();
    assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
    // The details screen must show the up button and receive the tapped pack, tlove1.
    assertTrue(details.getBooleanExtra("show_up_button", false));
    assertEquals("tlove1", ((StickerPack) details.getSerializableExtra("sticker_pack")).identifier);
  }

  @Test
  public void addWithoutWhatsAppShowsTheValidationDialog() {
    StickerPackListActivity activity = startList();
    firstRow(activity).addButton.performClick();
    // Runs pending main-looper work so the dialog fragment is added and shown before it is looked
    // up.
    shadowOf(Looper.getMainLooper()).idle();

    ErrorDialogs.ValidationErrorDialog dialog = (ErrorDialogs.ValidationErrorDialog)
        activity.getSupportFragmentManager().findFragmentByTag("validation error");
    assertNotNull(dialog);
    assertTrue(dialog.getDialog().isShowing());
  }

  @Test
  public void addSendsThePackToWhatsAppAndShowsItAdded() {
    WhatsAppStandIn.install();
    StickerPackListActivity activity = startList();
    firstRow(activity).addButton.performClick();
    assertEquals(Activity.RESULT_OK, WhatsAppStandIn.answer(activity));

    // Pausing and resuming the first started controller lets the list refresh its added state; the
    // first row then has no add listener, while the second row, which was not added, keeps one.
    started.get(0).pause().resume();
    StickerPackViewHolder row = firstRow(activity);
    assertFalse(row.addButton.hasOnClickListeners());
    RecyclerView list = activity.findViewById(R.id.sticker_pack_list);
    assertTrue(((StickerPackViewHolder) list.findViewHolderForAdapterPosition(1)).addButton.hasOnClickListeners());
  }

  /** A row rebound to another pack must not take the images of the pack it showed before. */
  @Test
  public void reboundRowKeepsOnlyTheNewPacksPreviews() {
    StickerPackListActivity activity = startList();
    RecyclerView list = activity.findViewById(R.id.sticker_pack_list);
    StickerPackListAdapter adapter = (StickerPackListAdapter) list.getAdapter();
    // A holder created outside the RecyclerView and bound by hand, so both binds hit the same
    // holder.
    StickerPackViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
    final List<Uri> shown = new ArrayList<>();
    // Records every URI set on the first preview instead of loading it.
    holder.packImage1 = new ImageView(activity) {
      @Override
      public void setImageURI(Uri uri) {
        shown.add(uri);
      }
    };

    adapter.onBindViewHolder(holder, 0);
    adapter.onBindViewHolder(holder, 1);
    waitFor(() -> holder.packImage4.getDrawable() != null);

    // After binding pack 0 and then pack 1 and letting work settle, exactly one URI reached the
    // view and it names love1, so nothing from tlove1 landed in the reused row.
    assertEquals(1, shown.size());
    assertTrue(shown.get(0).getLastPathSegment(), shown.get(0).getLastPathSegment().startsWith("love1_"));
    assertFalse(shown.get(0).getLastPathSegment().startsWith("tlove1_"));
  }
}
