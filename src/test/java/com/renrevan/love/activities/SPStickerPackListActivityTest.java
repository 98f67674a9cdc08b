/*
 * Robolectric tests for the sticker-pack list screen, plus the helpers that SPDetailsActivityTest
 * reuses. startList builds and settles the activity, row scrolls a position into view and returns
 * its holder, and tapRow clicks that row and hands back the intent it started. The tests cover the
 * row layout at two screen widths and tray images taken from packs stored under cacheDir/Stickers.
 * They also cover the options menu and the back-press flow, which asks for a rating until one is
 * recorded and then confirms exit. The rating flag lives in StickerShare and outlasts the
 * activity, so the last test resets it before starting a second list.
 */
package com.renrevan.love.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.MainActivity;
import com.renrevan.love.activities.sticker.StickerPack;
import com.renrevan.love.activities.sticker.StickerPackAdapter;
import com.renrevan.love.activities.sticker.StickerPackViewHolder;
import com.renrevan.love.sticker.StickerShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SPStickerPackListActivityTest {

    static SPStickerPackListActivity startList() throws InterruptedException {
        // setup() creates and resumes the activity, and settle then lets its pack load and first
        // layout complete before any row is read.
        SPStickerPackListActivity activity = Robolectric.buildActivity(SPStickerPackListActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until background loads and layout passes have come through. */
    static void settle() throws InterruptedException {
        // With a condition that is never true, waitFor runs all 150 rounds, so every settle spends
        // about 3 s sleeping besides the looper idling.
        waitFor(() -> false);
    }

    /** Runs the main looper (for at most 3 s) until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At least 15 rounds (about 300 ms) always run, even if the condition already holds, so
        // posted work has time to land. After that the loop stops as soon as the condition is true
        // or 150 rounds have passed.
        for (int i = 0; i < 15 || (i < 150 && !condition.getAsBoolean()); i++) {
            // idle runs everything queued on the paused main looper, and the sleep gives
            // background threads time to post results before the next round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more so the caller gets false when the 150 rounds ran out.
        return condition.getAsBoolean();
    }

    static StickerPackViewHolder row(SPStickerPackListActivity activity, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.sticker_pack_list);
        // A row off screen has no view holder, so the list is scrolled and settled before the
        // lookup; position 15 in the tray-image test needs this.
        list.scrollToPosition(position);
        settle();
        return (StickerPackViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Taps a row and returns the pack that it hands to SPDetailsActivity. */
    static Intent tapRow(SPStickerPackListActivity activity, int position) throws InterruptedException {
        row(activity, position).rootView.performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // start caused by this tap.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Counts only the children left VISIBLE, which is the number of previews the row chose to show
     * for its width.
     */
    private static int visiblePreviews(StickerPackViewHolder row) {
        int count = 0;
        for (int i = 0; i < row.imageListLayout.getChildCount(); i++) {
            if (row.imageListLayout.getChildAt(i).getVisibility() == View.VISIBLE) count++;
        }
        return count;
    }

    @Test
    public void listsThePacksWithTitleBadgeAddIconAndFittedPreviews() throws Exception {
        SPStickerPackListActivity activity = startList();
        RecyclerView list = activity.findViewById(R.id.sticker_pack_list);
        // Thirty-three packs are listed; updatePacks with an empty list at the end shows that the
        // adapter takes a replacement list and reports zero rows.
        assertEquals(33, list.getAdapter().getItemCount());

        StickerPackViewHolder love = row(activity, 0);
        assertEquals("Love", love.titleView.getText().toString());
        // Row 0 shows the animation badge and row 1 hides it, so the badge is set per pack as rows
        // are bound.
        assertEquals(View.VISIBLE, love.animationIndicator.getVisibility());
        assertTrue(love.addButton.getDrawable() != null);
        assertEquals(View.GONE, row(activity, 1).animationIndicator.getVisibility());

        // 320 dp screen: the preview row is 320 - 16 (padding) - 48 (add icon) = 256 px wide, so
        // four 56 px previews fit and the 32 px left over makes three gaps of 10 px.
        assertEquals(256, love.imageListLayout.getWidth());
        assertEquals(4, visiblePreviews(love));
        // Margins go after each preview but the last: packImage1 gets the 10 px gap and packImage4
        // gets none.
        assertEquals(10, ((ViewGroup.MarginLayoutParams) love.packImage1.getLayoutParams()).getMarginEnd());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) love.packImage4.getLayoutParams()).getMarginEnd());

        ((StickerPackAdapter) list.getAdapter()).updatePacks(new ArrayList<>());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** A row narrower than two previews shows one, instead of dividing by zero gaps. */
    @Test
    @Config(qualifiers = "w160dp-h470dp")
    public void aNarrowRowShowsOnePreview() throws Exception {
        SPStickerPackListActivity activity = startList();
        StickerPackViewHolder love = row(activity, 0);
        // At 160 dp the row is 160 - 16 - 48 = 96 px wide, less than the 112 px that two 56 px
        // previews need, so only one shows.
        assertEquals(96, love.imageListLayout.getWidth());
        assertEquals(1, visiblePreviews(love));
    }

    /** A pack stored under cacheDir/Stickers gives its provider icon to every listed pack of its name. */
    @Test
    public void storedPacksGiveTheirTrayImageToListedPacksOfTheSameName() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        File stickers = new File(context.getCacheDir(), "Stickers");
        File kissDir = storedPack(stickers, "1", "Kiss");
        // Only folder 1 (Kiss) gets an id, and that id goes into the tray URI that the list hands
        // out.
        String kissId = new com.renrevan.love.activities.stickerprovider.StickerPack(kissDir).getOrCreateId(context);
        storedPack(stickers, "2", "Love"); // never given an id, so it gives no tray image

        SPStickerPackListActivity activity = startList();
        // Built the way the provider names icons: its authority, the stickers_asset path, the pack
        // id and "icon".
        Uri kissTray = Uri.parse("content://com.renrevan.happylove.spnewprovider/stickers_asset/" + kissId + "/icon");
        // Rows 2, 4 and 15 are all listed packs named Kiss, and each takes the same tray image
        // from the one stored Kiss pack.
        for (int position : new int[]{2, 4, 15}) {
            StickerPack pack = tapRow(activity, position).getParcelableExtra("info_pack");
            assertEquals("Kiss", pack.name);
            assertEquals(kissTray, pack.trayImage);
        }
        // Row 0 is Love, and its stored copy has no id, so its trayImage stays null.
        assertNull(((StickerPack) tapRow(activity, 0).getParcelableExtra("info_pack")).trayImage);
    }

    /**
     * Writes the pack info and a three-byte a.png, so the folder holds one sticker file besides
     * the info.
     */
    private static File storedPack(File stickers, String folder, String title) throws Exception {
        File dir = new File(stickers, folder);
        dir.mkdirs();
        com.renrevan.love.activities.stickerprovider.StickerPack.writePackInfo(dir, title, "LS");
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            out.write(new byte[]{1, 2, 3});
        }
        return dir;
    }

    @Test
    public void optionsMenuRatesSharesShowsMoreAppsAndOpensMainActivity() throws Exception {
        SPStickerPackListActivity activity = startList();

        // Each click is followed by reading the next started intent, so every assertion checks the
        // start made by that menu item.
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity).clickMenuItem(R.id.action_share_this);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.tell_a_friend_sms), send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search"));

        shadowOf(activity).clickMenuItem(R.id.action_gif_app_icon);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksToRateUntilRatedThenConfirmsExit() throws Exception {
        SPStickerPackListActivity activity = startList();

        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.please_rate), shadowOf(prompt).getTitle().toString());
        // Choosing Yes records the rating and starts an ACTION_VIEW but leaves the list running.
        shadowOf(prompt).clickOnItem(0); // Yes
        assertTrue(StickerShare.isRated(activity));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        // Once rated, back skips the rating prompt and asks to confirm exit: Cancel (item 1) keeps
        // the activity and OK (item 0) finishes it.
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_confirm_dialog), shadowOf(confirm).getTitle().toString());
        shadowOf(confirm).clickOnItem(1); // Cancel
        assertFalse(activity.isFinishing());
        shadowOf(confirm).clickOnItem(0); // OK
        assertTrue(activity.isFinishing());

        // After setRated(false) clears the flag, the second list asks again, and No finishes the
        // activity at once without recording a rating.
        StickerShare.setRated(activity, false);
        SPStickerPackListActivity second = startList();
        second.onBackPressed();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // No
        assertTrue(second.isFinishing());
        assertFalse(StickerShare.isRated(second));
    }
}
