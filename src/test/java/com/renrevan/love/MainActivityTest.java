/*
 * Exercises MainActivity's category drawer, sticker grid, long-press preview, sharing and options
 * menu. Each test gets a fresh activity in open and tears it down in close. The fields hold that
 * activity's drawer list and grid, and the helpers work through them. Grid contents load off the
 * main thread. idleUntil alternates looper time with real sleeps until a condition holds, and
 * pick, longPress and several tests wait on it. Shares are read back as a chooser that wraps a
 * SEND intent with a stream URI.
 */
package com.renrevan.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.renrevan.happylove.FileProviderRoots;
import com.renrevan.happylove.R;
import com.renrevan.love.activities.OurActivity;
import com.renrevan.love.core.PreviewFragment;
import com.renrevan.love.core.TemplatePreviewAdapter;
import com.renrevan.love.sticker.PreviewItem;
import com.renrevan.love.sticker.RoseStickerPack;
import com.renrevan.love.sticker.StickerDbHelper;
import com.renrevan.love.sticker.TemplateItem;
import com.renrevan.love.stickers.EntryActivity;
import com.renrevan.lovestickerswautils.PackEditActivity;
import com.renrevan.lovestickerswautils.PacksActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Kept so close can drive the same activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowActivity shadow;
    /**
     * Drawer entries are addressed by position: 0 is Favorites, 1 to 17 are categories, and 18 and
     * 19 open other activities.
     */
    private ListView nav;
    private GridView grid;

    @Before
    public void open() throws Exception {
        // Roots cached by an earlier test would point at that test's data folder. Clearing them
        // lets this activity's FileProvider lookups use its own folders.
        FileProviderRoots.forget();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        nav = activity.findViewById(R.id.navi_menu_list);
        grid = activity.findViewById(R.id.list_gif);
    }

    @After
    public void close() throws Exception {
        // Cancels the renders still running, so none ends in a later test.
        controller.pause().stop().destroy();
        // Cleared again after teardown, so the next test class does not inherit this activity's
        // roots either.
        FileProviderRoots.forget();
    }

    /**
     * Waits at most 100 rounds, each with 50 ms of looper time and 20 ms of real time. It does not
     * fail when the condition never holds; the caller's own asserts do that. The final idle runs
     * anything posted during the last round.
     */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PreviewItem cell(int position) {
        return (PreviewItem) grid.getAdapter().getItem(position);
    }

    /**
     * A null view is enough because the drawer's click handling uses only the position.
     */
    private void pick(int entry, BooleanSupplier loaded) throws InterruptedException {
        nav.performItemClick(null, entry, entry);
        idleUntil(loaded);
    }

    private PreviewFragment longPress(int position) throws InterruptedException {
        // Calls the listener directly with a null view, so no touch or row view is needed.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("sticker_preview") != null);
        return (PreviewFragment) activity.getSupportFragmentManager().findFragmentByTag("sticker_preview");
    }

    /**
     * Consumes the next started intent. It must be a chooser whose EXTRA_INTENT is a SEND, and the
     * SEND's EXTRA_STREAM is returned.
     */
    private Uri sharedStream() {
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void opensOnCategoryOneWithTheDrawerBannerAndToolbar() throws Exception {
        // Waits until the drawer has opened, since the drawer state is checked below.
        idleUntil(() -> ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertNotNull(activity.getSupportActionBar());
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        assertEquals(20, nav.getAdapter().getCount());
        // Category 1 is checked at start, and its 18 stickers fill the grid.
        assertEquals(1, nav.getCheckedItemPosition());
        View favourites = nav.getAdapter().getView(0, null, nav);
        assertEquals("Favorites", ((TextView) favourites.findViewById(R.id.nav_label)).getText().toString());
        assertNotNull(((ImageView) favourites.findViewById(R.id.nav_icon)).getDrawable());
        assertEquals(18, grid.getAdapter().getCount());
        assertEquals("smile_a_1.gif", cell(0).name);
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void drawerEntriesLoadTheirCategories() throws Exception {
        String rose = RoseStickerPack.getInstance(activity).getStickers().get(0).name;
        // Entry 2 shows the rose pack, so its first sticker name marks the load as done.
        pick(2, () -> rose.equals(cell(0).name));
        assertEquals(rose, cell(0).name);

        // Entry 5 holds templates, which are locked, and there are 21 of them.
        pick(5, () -> cell(0).isLocked());
        assertEquals(21, grid.getAdapter().getCount());

        for (int category = 1; category <= 17; category++) {
            for (PreviewItem item : activity.loadStickers(category)) {
                assertTrue(category + " " + item.name, item.resId != 0);
            }
            assertFalse(activity.loadStickers(category).isEmpty());
        }
        // Categories 1 to 17 all have stickers with a resource id, and 18 returns null rather than
        // an empty list.
        assertNull(activity.loadStickers(18));

        new StickerDbHelper(activity).insertIfAbsent("sticker02_3.jpg");
        // Favorites shows exactly the one row inserted above and becomes the checked entry.
        pick(0, () -> grid.getAdapter().getCount() == 1);
        assertEquals("sticker02_3.jpg", cell(0).name);
        assertEquals(0, nav.getCheckedItemPosition());
    }

    @Test
    public void drawerOpensWaStickersAndMake() {
        nav.performItemClick(null, 18, 18);
        assertEquals(EntryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        nav.performItemClick(null, 19, 19);
        assertEquals(PacksActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Entries 18 and 19 only start activities and leave category 1 checked.
        assertEquals(1, nav.getCheckedItemPosition());
    }

    @Test
    public void tappingAStickerSharesItAndATemplateIsRenderedFirst() throws Exception {
        // A plain sticker is shared as lsticker.gif through the app's file provider authority.
        grid.performItemClick(null, 0, 0);
        Uri gif = sharedStream();
        assertEquals("com.renrevan.happylove.fileprovider", gif.getAuthority());
        assertTrue(gif.getPath().endsWith("lsticker.gif"));

        pick(5, () -> cell(0).isLocked());
        // A template is first rendered to send_cs.jpg in the cache folder, and that file must
        // decode as an image before it is shared.
        grid.performItemClick(null, 0, 0);
        assertTrue(sharedStream().getPath().endsWith("send_cs.jpg"));
        assertNotNull(BitmapFactory.decodeFile(new File(activity.getCacheDir(), "send_cs.jpg").getPath()));
    }

    @Test
    public void aTapBeforeTheGridRefreshSharesTheStickerItShows() throws Exception {
        // No looper idle happens until the tap, so the grid still holds category 1 when it is
        // tapped.
        nav.performItemClick(null, 2, 2);
        // The load thread ends here, while the grid still shows category 1.
        Thread.sleep(500);
        grid.performItemClick(null, 0, 0);
        assertTrue(sharedStream().getPath().endsWith("lsticker.gif"));
    }

    @Test
    public void aTemplateThatCannotBeWrittenIsNeitherSharedNorImported() throws Exception {
        pick(5, () -> cell(0).isLocked());
        // A folder with content where the JPEG goes makes its write fail.
        assertTrue(new File(activity.getCacheDir(), "send_cs.jpg/x").mkdirs());
        assertTrue(new File(activity.getCacheDir(), "greet_lsticker.jpg/x").mkdirs());
        grid.performItemClick(null, 0, 0);
        assertNull(shadow.getNextStartedActivity());
        // When the write fails, nothing is started and exportStickerUri returns null.
        assertNull(activity.exportStickerUri((TemplateItem) cell(0)));
    }

    @Test
    public void previewTogglesTheFavouriteAndAddOpensThePackEditor() throws Exception {
        PreviewFragment preview = longPress(3);
        // In the preview, shareImage is the favourite star. Each click toggles the stored
        // favourite and swaps the drawable between btn_favorite_y and btn_favorite_n.
        ImageView star = preview.requireView().findViewById(R.id.shareImage);
        StickerDbHelper favourites = new StickerDbHelper(activity);
        star.performClick();
        assertTrue(favourites.hasContext(cell(3).name));
        assertEquals(R.drawable.btn_favorite_y, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertFalse(favourites.hasContext(cell(3).name));
        assertEquals(R.drawable.btn_favorite_n, shadowOf(star.getDrawable()).getCreatedFromResId());

        preview.requireView().findViewById(R.id.addToWaBtn).performClick();
        // Adding first writes the sticker file, so the editor starts only after some idling.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent edit = shadow.getNextStartedActivity();
        assertEquals(PackEditActivity.class.getName(), edit.getComponent().getClassName());
        ArrayList<Uri> uris = edit.getParcelableArrayListExtra("add_uris");
        assertTrue(uris.get(0).getPath().endsWith("lsticker.gif"));
        // The editor receives the sticker's URI in add_uris and "main" under "from".
        assertEquals("main", edit.getStringExtra("from"));
    }

    @Test
    public void removingAFavouriteInFavouritesClosesThePreviewAndReloads() throws Exception {
        new StickerDbHelper(activity).insertIfAbsent("sticker01_2.jpg");
        pick(0, () -> grid.getAdapter().getCount() == 1);
        // Removing the only favourite while in Favorites must reload the now-empty grid and
        // dismiss the preview.
        longPress(0).requireView().findViewById(R.id.shareImage).performClick();
        idleUntil(() -> grid.getAdapter().getCount() == 0);
        assertEquals(0, grid.getAdapter().getCount());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sticker_preview"));
    }

    @Test
    public void aTemplatePreviewShowsItsRenderWithoutTheFavourite() throws Exception {
        pick(5, () -> cell(0).isLocked());
        String key = TemplatePreviewAdapter.cacheKey((TemplateItem) cell(0));
        TemplatePreviewAdapter adapter = (TemplatePreviewAdapter) grid.getAdapter();
        // Waits until the adapter's cache holds the render for this template's key. Any exception
        // while reading the cache counts as not ready yet.
        idleUntil(() -> {
            try {
                return adapter.cache != null && adapter.cache.get(key) != null;
            } catch (Exception e) {
                return false;
            }
        });
        PreviewFragment preview = longPress(0);
        // A template preview hides the favourite star.
        assertEquals(View.GONE, preview.requireView().findViewById(R.id.shareImage).getVisibility());
    }

    @Test
    public void aTemplateLongPressedBeforeItsRenderShowsItsPreview() throws Exception {
        pick(5, () -> cell(0).isLocked());
        ((TemplatePreviewAdapter) grid.getAdapter()).cancelTasks();
        assertNotNull(longPress(20));
    }

    @Test
    public void optionsMenuOpensStoreShareAndOurApps() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.lover_toolbar);
        // The toolbar menu may be inflated after setup, so the test waits for one of its items.
        idleUntil(() -> toolbar.getMenu().findItem(R.id.action_rate) != null);
        assertFalse(toolbar.getMenu().findItem(R.id.action_old_stickers).isVisible());
        shadow.clickMenuItem(R.id.action_rate);
        Intent rate = shadow.getNextStartedActivity();
        // Rating opens this app's store page in the store app's package.
        assertEquals("com.android.vending", rate.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.renrevan.happylove", rate.getDataString());

        shadow.clickMenuItem(R.id.action_share_this);
        // The share chooser wraps a text intent whose body is tell_a_friend_sms.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.tell_a_friend_sms), share.getStringExtra(Intent.EXTRA_TEXT));

        shadow.clickMenuItem(R.id.action_more_apps);
        assertTrue(shadow.getNextStartedActivity().getDataString().contains("/store/apps/developer?id="));

        shadow.clickMenuItem(R.id.action_gif_app_icon);
        assertEquals(OurActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
