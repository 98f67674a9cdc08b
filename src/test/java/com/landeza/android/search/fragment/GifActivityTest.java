/*
 * Robolectric tests of GifActivity, the launcher screen with bottom tabs, a Home list of sticker
 * packs, an ad banner, an options menu and back-press dialogs. open builds and resumes the
 * activity, then runs 100 ms of main-looper time so posted work finishes. select switches tabs
 * through the BottomNavigationView and drains the looper so fragment changes apply. Tests read
 * state through Robolectric shadows, fragment tags and, where nothing is public, reflection.
 */
package com.landeza.android.search.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renrevan.happylove.R;
import com.renrevan.love.MainActivity;
import com.renrevan.love.activities.OurActivity;
import com.renrevan.love.activities.SPDetailsActivity;
import com.renrevan.love.activities.sticker.StickerPack;
import com.renrevan.love.activities.sticker.StickerPackViewHolder;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.love.stickers.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher hub as the launcher opens it: tabs, Home list, options menu and back handling.
 */
@RunWith(RobolectricTestRunner.class)
public class GifActivityTest {
    /**
     * The application context, used for package queries, cache files and the rated flag that the
     * activities under test also read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static GifActivity open() {
        GifActivity activity = Robolectric.buildActivity(GifActivity.class).setup().get();
        // idleFor also runs tasks posted with a delay of up to 100 ms, which a plain idle would
        // leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static void select(GifActivity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.am_bottom_navigation)).setSelectedItemId(tab);
        // Runs the work the selection queued before the caller inspects the fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherOpensOnHomeWithTabsBannerAndMenu() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<String> launchers = new ArrayList<>();
        // Collects every activity of this package that answers MAIN with the LAUNCHER category.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
            launchers.add(info.activityInfo.name);
        }
        assertTrue(launchers.contains(GifActivity.class.getName()));

        GifActivity activity = open();
        Menu tabs = ((BottomNavigationView) activity.findViewById(R.id.am_bottom_navigation)).getMenu();
        // Joining the three titles checks both the order and the labels of the tabs in one
        // comparison.
        assertEquals("Home GIF Upload", tabs.getItem(0).getTitle() + " " + tabs.getItem(1).getTitle() + " " + tabs.getItem(2).getTitle());
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_HOME");
        assertTrue(home instanceof StickerPackListFragment && home.isVisible());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        // The options menu sits on the support toolbar found by the appcompat action_bar id.
        Menu options = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertNotNull(options.findItem(R.id.action_wa_stickers));
    }

    @Test
    public void homeRowsShowTitleAndBadgeAndOpenDetails() {
        GifActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.sticker_pack_list);

        // Holders for the first rows are looked up right after open, so the list must be laid out
        // by then.
        assertEquals(34, list.getAdapter().getItemCount());
        StickerPackViewHolder first = (StickerPackViewHolder) list.findViewHolderForAdapterPosition(0);
        StickerPackViewHolder second = (StickerPackViewHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals(activity.getString(R.string.greet_i_love_you), first.titleView.getText().toString());
        assertTrue(first.animationIndicator.isShown());
        assertFalse(second.animationIndicator.isShown());

        second.rootView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The pack travels as the Parcelable info_pack extra; row 1 is expected to be the pack
        // named We.
        assertEquals("We", details.<StickerPack>getParcelableExtra("info_pack").name);
    }

    @Test
    public void storedPackGivesListedPacksOfItsNameTheProviderIcon() throws Exception {
        // Before the activity opens, the test makes a pack folder with one single-byte PNG and
        // pack info named Kiss, and getOrCreateId gives the id expected in the icon URI.
        File dir = new File(context.getCacheDir(), "Stickers/1");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            out.write(new byte[]{1});
        }
        com.renrevan.love.activities.stickerprovider.StickerPack.writePackInfo(dir, "Kiss", "me");
        String id = new com.renrevan.love.activities.stickerprovider.StickerPack(dir).getOrCreateId(context);

        GifActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.sticker_pack_list);
        Uri icon = null;
        // The icon is not set at once, so each round sleeps 20 ms, advances the looper 20 ms and
        // clicks row 2 again, for at most 100 rounds.
        for (int i = 0; i < 100 && icon == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            ((StickerPackViewHolder) list.findViewHolderForAdapterPosition(2)).rootView.performClick();
            // Each round pops the started intent, so the queue holds no earlier intent.
            icon = shadowOf(activity).getNextStartedActivity().<StickerPack>getParcelableExtra("info_pack").trayImage;
        }
        assertEquals("content://com.renrevan.happylove.spnewprovider/stickers_asset/" + id + "/icon", String.valueOf(icon));
        ((StickerPackViewHolder) list.findViewHolderForAdapterPosition(1)).rootView.performClick();
        // Row 1 gets no tray image, so the icon goes only to the listed pack that matches.
        assertEquals(null, shadowOf(activity).getNextStartedActivity().<StickerPack>getParcelableExtra("info_pack").trayImage);
    }

    @Test
    @Config(qualifiers = "w120dp")
    public void narrowRowFitsOnePreviewWithoutCrashing() {
        // The w120dp qualifier makes the screen 120 dp wide, room for only one preview per row.
        RecyclerView list = open().findViewById(R.id.sticker_pack_list);
        assertNotNull(list.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void tabsShowTheirFragmentsAndReshowAnAddedOne() {
        GifActivity activity = open();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment home = fm.findFragmentByTag("FRAGMENT_HOME");

        select(activity, R.id.item_sticker);
        assertTrue(fm.findFragmentByTag("FRAGMENT_STICKER_PACK_LIST") instanceof StickerPackListFragment2);
        // Home is removed, not only hidden, while another tab is shown.
        assertFalse(home.isAdded());

        select(activity, R.id.item_upload);
        Fragment upload = fm.findFragmentByTag("FRAGMENT_UPLOAD");
        assertTrue(upload instanceof com.renrevan.lovestickerswautils.packlist.StickerPackListFragment && upload.isVisible());
        // A denied READ_EXTERNAL_STORAGE result for request code 103 must lead to a fragment
        // tagged error_dialog once the looper runs.
        activity.onRequestPermissionsResult(103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fm.findFragmentByTag("error_dialog"));

        select(activity, R.id.item_home);
        // Back on Home, the same fragment instance is shown again rather than a new one.
        assertSame(home, fm.findFragmentByTag("FRAGMENT_HOME"));
        assertTrue(home.isVisible());
    }

    @Test
    public void homeShownAgainAddsNoFurtherLayoutListener() throws Exception {
        GifActivity activity = open();
        // ViewTreeObserver keeps its global layout listeners in a private field, and its size
        // method counts them.
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Method size = field.getType().getDeclaredMethod("size");
        size.setAccessible(true);
        int[] counts = new int[2];
        // Two round trips through the sticker tab and back. The first round may add listeners, but
        // the counts after rounds one and two must match.
        for (int i = 0; i < 2; i++) {
            select(activity, R.id.item_sticker);
            select(activity, R.id.item_home);
            counts[i] = (Integer) size.invoke(field.get(activity.getWindow().getDecorView().getViewTreeObserver()));
        }
        assertEquals(counts[0], counts[1]);
    }

    @Test
    public void menuItemsOpenTheirScreensAndLogTheirEvents() {
        GifActivity activity = open();
        // screens and items are parallel arrays: each menu item must start the activity at the
        // same index.
        Class<?>[] screens = {OurActivity.class, MainActivity.class, EntryActivity.class};
        int[] items = {R.id.action_gif_app_icon, R.id.action_old_stickers, R.id.action_wa_stickers};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        String logs = "";
        // Events are checked through the log lines Robolectric captures under the
        // FirebaseAnalytics tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            logs += item.msg;
        }
        // The joined log is also the failure message, so a missing event shows what was logged.
        assertTrue(logs, logs.contains("toAppsPg") && logs.contains("toMainActivity") && logs.contains("toWaAtivity"));

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // Rating goes straight to the store app named by its package, with no chooser.
        assertEquals("com.android.vending", rate.getPackage());
        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("/developer?id="));
        shadowOf(activity).clickMenuItem(R.id.action_share_this);
        // The share item starts a chooser, and the text sits in the intent wrapped inside it.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.tell_a_friend_sms), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backWhenRatedConfirmsTheExit() {
        // The rated flag is stored through StickerShare before the activity exists, and back press
        // reads it.
        StickerShare.setRated(context, true);
        GifActivity activity = open();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.exit_confirm_dialog), shadowOf(dialog).getTitle().toString());
        // Item 0 of the exit dialog confirms the exit and finishes the activity.
        shadowOf(dialog).clickOnItem(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhenNotRatedAsksForARating() {
        GifActivity declining = open();
        declining.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(declining.getString(R.string.please_rate), shadowOf(dialog).getTitle().toString());
        // Declining with item 1 still finishes the activity but marks nothing as rated.
        shadowOf(dialog).clickOnItem(1);
        assertTrue(declining.isFinishing());
        assertFalse(StickerShare.isRated(context));

        // A second activity sees the same unrated state, so it asks again.
        GifActivity rating = open();
        rating.onBackPressed();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(StickerShare.isRated(context));
        // Accepting marks the app rated and opens a market URI while the activity stays open.
        assertEquals("market", shadowOf(rating).getNextStartedActivity().getData().getScheme());
        assertFalse(rating.isFinishing());
    }
}
