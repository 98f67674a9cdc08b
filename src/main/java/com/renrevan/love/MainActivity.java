/*
 * Runs the app's main screen, which has a navigation drawer of sticker categories, a grid of the
 * chosen category's stickers and an adaptive banner ad below them. Picking a category sets
 * selectedIndex at once and loads that category's list on a new thread. The thread posts the list
 * to ScrollHandler, which puts it in the grid on the main thread unless another category has been
 * picked meanwhile. A tap shares a sticker and a long press opens PreviewFragment. The fragment's
 * callbacks toggle a favorite or start an import, which goes through StickerPackSelectSheet and
 * then PackEditActivity.
 */
package com.renrevan.love;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.renrevan.happylove.R;
import com.renrevan.love.activities.OurActivity;
import com.renrevan.love.stickers.EntryActivity;
import com.renrevan.love.menu.NavMenuAdapter;
import com.renrevan.love.core.PreviewFragment;
import com.renrevan.love.core.TemplatePreviewAdapter;
import com.renrevan.love.sticker.AnimalMemesStickerPack;
import com.renrevan.love.sticker.AssetStickers;
import com.renrevan.love.sticker.BirthdayGifPack;
import com.renrevan.love.sticker.BirthdayStickers;
import com.renrevan.love.sticker.EmojiStickerPack;
import com.renrevan.love.sticker.FatherStickers;
import com.renrevan.love.sticker.FlowersButterfliesGifPack;
import com.renrevan.love.sticker.HeartGifPack;
import com.renrevan.love.sticker.HotLoveStickerPack;
import com.renrevan.love.sticker.KissStickerPack;
import com.renrevan.love.sticker.KissStickerSet;
import com.renrevan.love.sticker.KissesGifPack;
import com.renrevan.love.sticker.LoveEmojiGifPack;
import com.renrevan.love.sticker.LoveGifPack;
import com.renrevan.love.sticker.LoveanStickers;
import com.renrevan.love.sticker.PreviewItem;
import com.renrevan.love.sticker.RedRoseGifPack;
import com.renrevan.love.sticker.RoseStickerPack;
import com.renrevan.love.sticker.StickerDbHelper;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.love.sticker.TemplateItem;
import com.renrevan.love.sticker.cache.DiskCache;
import com.renrevan.love.sticker.render.StickerRenderer;
import com.renrevan.lovestickerswautils.PackEditActivity;
import com.renrevan.lovestickerswautils.PacksActivity;
import com.renrevan.lovestickerswautils.weiget.StickerPackSelectSheet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements both dialog listener interfaces, so the PreviewFragment and StickerPackSelectSheet
 * instances it shows report their button presses back to this activity.
 */
public class MainActivity extends AppCompatActivity
        implements PreviewFragment.Listener,
        StickerPackSelectSheet.PackSelectListener {

    /**
     * Set to this activity in onCreate and null before that; the long-press handler reads it to
     * turn a cached file into a URI.
     */
    public static Context appContext;

    DrawerLayout drawerLayout;

    private ListView navList;
    private NavMenuAdapter navMenuAdapter;
    private GridView stickerGrid;
    /**
     * The list the grid currently shows; the click handlers index it by position, so ScrollHandler
     * replaces it and the adapter's items together.
     */
    private ArrayList<PreviewItem> stickers;
    private TemplatePreviewAdapter stickerGridAdapter;

    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Position in the drawer list, which is also the category number given to loadStickers (0 is
     * favorites, 1 to 17 are packs); it starts at 1 to match loadStickers(1) in initStickerGrid
     * and the item checked in initNavigation.
     */
    private int selectedIndex = 1;
    /**
     * Stores favorites by sticker name; created in initStickerGrid and read by category 0 and by
     * the preview callbacks.
     */
    private StickerDbHelper favoriteStore;
    /**
     * Created at the end of initNavigation; selectCategory posts loaded lists through it, so no
     * category change can run before that.
     */
    private Handler handler;

    /**
     * Converts the container width from pixels to dp for the adaptive banner, e.g. 1080 px at
     * density 2.75 gives 392 after the int cast drops the .7.
     */
    private AdSize buildAdSize() {
        //determine the screen width (less decorations) to use for the ad width
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainer.getWidth();
        // The width is 0 before layout, in which case the full screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MainActivity.this, adWidth);
    }

    private void initAds() {
        // The completion callback is empty; loading the banner does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainer = findViewById(R.id.ad_view_container);
        // Since we're loading the banner based on the adContainer size, we need to wait until this
        // view is laid out before we can get the width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }

    /**
     * Creates favoriteStore before the first load so category 0 can be read later, then loads
     * category 1 on the main thread to match the starting value of selectedIndex.
     */
    private void initStickerGrid() {
        favoriteStore = new StickerDbHelper(this);
        stickers = loadStickers(1);
        stickerGrid = findViewById(R.id.list_gif);
        stickerGridAdapter = new TemplatePreviewAdapter(this, stickers);
        stickerGrid.setAdapter(stickerGridAdapter);
    }

    private void setGridListeners() {
        // Tapping a sticker logs an event and then shares it; a logging failure is only printed,
        // so the share still happens.
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreviewItem item = stickers.get(position);
                try {
                    StickerShare.logEvent(MainActivity.this, "s5_share_gif", "image_name", item.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Locked items are TemplateItems that are rendered to a JPEG and shared as a file;
                // the others are shared by resource id and name.
                if (item.isLocked()) {
                    shareStickerImage((TemplateItem) item);
                } else {
                    StickerShare.shareSticker(MainActivity.this,
                            item.resId, item.name);
                }
            }
        });

        // Returns true so the long press is consumed and the tap listener does not also fire for
        // the same touch.
        stickerGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PreviewItem item = stickers.get(position);
                if (stickers.get(position).isLocked()) {
                    try {
                        String key = TemplatePreviewAdapter.cacheKey((TemplateItem) stickers.get(position));
                        // Locked items use the first file already rendered into the adapter's
                        // cache under this key. Before it is there, the preview shows the item's
                        // resource.
                        DiskCache.Snapshot entry = stickerGridAdapter.cache == null ? null
                                : stickerGridAdapter.cache.get(key);
                        // With no cache entry the URI stays null and the preview gets no rendered
                        // file.
                        Uri uri = entry == null ? null : StickerShare.getFileUri(appContext, entry.getFile(0));
                        PreviewFragment dialog = PreviewFragment.newInstance(stickers.get(position),
                                uri, false, false);
                        dialog.setListener(MainActivity.this);
                        dialog.show(getSupportFragmentManager(), "sticker_preview");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unlocked items pass no file and instead tell the preview whether their name
                    // is already stored as a favorite.
                    PreviewFragment dialog = PreviewFragment.newInstance(stickers.get(position),
                            null, favoriteStore.hasContext(item.name), false);
                    dialog.setListener(MainActivity.this);
                    dialog.show(getSupportFragmentManager(), "sticker_preview");
                }
                return true;
            }
        });
    }

    /**
     * Builds 20 entries: favorites at 0, sticker categories at 1 to 17 in the same order as the
     * loadStickers cases, and two final entries that open other screens.
     */
    private void initNavigation() {
        navList = findViewById(R.id.navi_menu_list);

        final ArrayList<PreviewItem> items = new ArrayList<>();
        items.add(new PreviewItem(R.drawable.favorites, "",
                getString(R.string.favorites_section_title)));

        items.add(new PreviewItem(R.drawable.sticker01_1, "", ""));
        items.add(new PreviewItem(R.drawable.sticker02_1, "", getString(R.string.greet_hello)));
        items.add(new PreviewItem(R.drawable.sticker03_1, "", getString(R.string.greet_happy_father_day)));
        items.add(new PreviewItem(R.drawable.sticker03_2, "", ""));
        items.add(new PreviewItem(R.drawable.sticker04_1, "", StickerShare.getWeekdayName()));
        items.add(new PreviewItem(R.drawable.sticker05_1, "", ""));
        items.add(new PreviewItem(R.drawable.sticker06_1, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_2, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_3, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_4, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_5, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_6, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_7, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_8, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_9, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_10, "", ""));
        items.add(new PreviewItem(R.drawable.sticker01_11, "", ""));

        items.add(new PreviewItem(R.drawable.g_menu_wa, "", "WA Stickers"));
        items.add(new PreviewItem(R.drawable.g_menu_waedit, "", getString(R.string.sticker_menu_make)));

        navMenuAdapter = new NavMenuAdapter(this, items);
        navList.setAdapter(navMenuAdapter);

        // Checks the entry for the starting category so the drawer marks the same category the
        // grid shows.
        navList.setItemChecked(selectedIndex, true);
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

                if (selectedIndex != index)
                    navList.setItemChecked(index, true);

                if (drawerLayout.isDrawerOpen(Gravity.START))
                    drawerLayout.closeDrawer(Gravity.START);

                // Index 18 of 20 opens EntryActivity rather than a category, so the check goes
                // back to selectedIndex; every other index except 19 is passed to selectCategory,
                // which needs a matching loadStickers case.
                if (index == items.size()-2) { // 2nd last one
                    navList.setItemChecked(selectedIndex, true);

                    try {
                        StickerShare.logEvent(MainActivity.this, "btn", "b1", "b1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startActivity(new Intent(MainActivity.this, EntryActivity.class));
                }
                else if (index == items.size()-1) { // Last One
                    navList.setItemChecked(selectedIndex, true);

                    try {
                        StickerShare.logEvent(MainActivity.this, "btn", "edit", "edit");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    startActivity(new Intent(MainActivity.this, PacksActivity.class));

                } else
                    selectCategory(index, false);
            }
        });

        // The drawer starts open at launch.
        if (!drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.openDrawer(Gravity.START);
        handler = new ScrollHandler();
    }

    /**
     * Runs after the container is laid out so that buildAdSize can read its real width;
     * removeAllViews keeps only one ad view in the container if this runs again.
     */
    private void loadBanner() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = buildAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onPackSelected(File outputFolder, ArrayList<Uri> uris) {
        Intent intent = new Intent(MainActivity.this, PackEditActivity.class);
        if (outputFolder != null) {
            intent.putExtra("folder", outputFolder.getAbsolutePath());
        }
        intent.putExtra("add_uris", uris);
        intent.putExtra("from", "main");
        startActivity(intent);
        StickerShare.logEvent(MainActivity.this, "btn",
                "MainActivity","2Edit");
    }

    /**
     * Renders a locked sticker at size 256 into a fixed cache file, so each share overwrites the
     * previous image. The cache path is joined to the file name with no separator, so it is
     * expected to end with one.
     */
    public void shareStickerImage(TemplateItem item) {
        // 生成用于分享的图片
        String cacheDirPath = null;
        try {
            cacheDirPath = StickerShare.getCacheDirPath(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        File shareImgFile = new File(cacheDirPath + "send_cs.jpg");
        if (shareImgFile.exists()) shareImgFile.delete();
        // The renderer's bitmap is written as a JPEG at quality 100.
        Bitmap bm = new StickerRenderer().renderSized(this, item,
                256);
        // A failed write shares nothing.
        try (BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(shareImgFile))) {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // 分享图片
        StickerShare.shareFile(this, shareImgFile);
    }

    /**
     * Sets appContext before the listeners that read it can fire. setGridListeners needs the grid
     * created by initStickerGrid, and the ad container exists once the content view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appContext = this;
        new WebView(this);

        Toolbar toolbar = findViewById(R.id.lover_toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        initNavigation();
        initStickerGrid();
        setGridListeners();
        initAds();
    }

    // region 顶部主菜单

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Both entries are hidden right after inflation, so only the remaining actions appear in
        // the toolbar.
        menu.findItem(R.id.action_old_stickers).setVisible(false);
        menu.findItem(R.id.action_wa_stickers).setVisible(false);
        return true;
    }

    /**
     * Destroys the ad view, then cancels the adapter's background tasks; a failure while
     * cancelling is only printed.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
        try {
            if (stickerGridAdapter != null)
                stickerGridAdapter.cancelTasks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the app's store page in the store app; if that app is missing, startActivity
        // throws, the exception is printed and the item still counts as handled.
        if (item.getItemId() == R.id.action_rate) {
            // 打开应用商店页面
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.renrevan.happylove"));
                intent.setPackage("com.android.vending"); // 明确指定打开该APP，否则会弹出应用选择列表
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        else if (item.getItemId() == R.id.action_share_this) {

            // Sends a plain-text invitation with an empty subject through the system chooser.
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tell_a_friend_sms));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.tell_a_friend)));

            return true;
        }
        else if (item.getItemId() == R.id.action_more_apps) {
            // 打开应用商店页面
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=example-studio"));
                intent.setPackage("com.android.vending"); // 明确指定打开该APP，否则会弹出应用选择列表
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }
        else if (item.getItemId() == R.id.action_gif_app_icon) {
            try {
                // Opens OurActivity and logs the event only after the start succeeds.
                Intent intent = new Intent(this, OurActivity.class);
                startActivity(intent);
                StickerShare.logEvent(this, "select_content",
                        "user_action", "toAppsPg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        // Menu ids not matched above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // endregion

    public Uri exportStickerUri(TemplateItem item) {

        // Like shareStickerImage but uses its own file name, so a share and an import do not
        // overwrite each other's file. Returns null when the cache path or the write fails.
        String cacheDirPath = null;
        try {
            cacheDirPath = StickerShare.getCacheDirPath(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        File exportFile = new File(cacheDirPath + "greet_lsticker.jpg");
        if (exportFile.exists()) exportFile.delete();

        Bitmap bm = new StickerRenderer().renderSized(
                this, item, 256);
        // A failed write returns null, so no pack sheet opens.
        try (BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(exportFile))) {

            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return StickerShare.getFileUri(this, exportFile);
    }

    /**
     * 根据 Category ID 读取贴图
     */
    public ArrayList<PreviewItem> loadStickers(int index) {
        // Maps a category number to its list: 0 reads favorites from the database and 1 to 17 come
        // from the pack singletons. Any other index returns null. It runs on a worker thread from
        // selectCategory and once on the main thread from initStickerGrid.
        ArrayList<PreviewItem> stickers = null;
        switch (index) {
            case 0: //favorite function module
                stickers = favoriteStore.getStickers(this);
                break;
            case 1:
                stickers = LoveGifPack.getInstance(this).getStickers();
                break;
            case 2:
                stickers = RoseStickerPack.getInstance(this).getStickers();
                break;
            case 3:
                stickers = FatherStickers.getInstance(this).getStickers();
                break;
            case 4:
                stickers = BirthdayStickers.getInstance(this).getStickers();
                break;
            case 5:
                stickers = AssetStickers.getInstance(this).getStickers();
                break;
            case 6:
                stickers = HeartGifPack.getInstance(this).getStickers();
                break;
            case 7:
                stickers = RedRoseGifPack.getInstance(this).getStickers();
                break;
            case 8:
                stickers = KissesGifPack.getInstance(this).getStickers();
                break;
            case 9:
                stickers = LoveEmojiGifPack.getInstance(this).getStickers();
                break;
            case 10:
                stickers = FlowersButterfliesGifPack.getInstance(this).getStickers();
                break;
            case 11:
                stickers = BirthdayGifPack.getInstance(this).getStickers();
                break;
            case 12:
                stickers = HotLoveStickerPack.getInstance(this).getStickers();
                break;
            case 13:
                stickers = EmojiStickerPack.getInstance(this).getStickers();
                break;
            case 14:
                stickers = KissStickerSet.getInstance(this).getStickers();
                break;
            case 15:
                stickers = LoveanStickers.getInstance(this).getStickers();
                break;
            case 16:
                stickers = AnimalMemesStickerPack.getInstance(this).getStickers();
                break;
            case 17:
                stickers = KissStickerPack.getInstance(this).getStickers();
                break;
        }

        return stickers;
    }

    // region 实现PreviewFragment监听事件
    @Override
    public void onAddClicked(PreviewItem item) {
        // 导入到WA
        try {
            // Logs the event, then builds a URI for the sticker: locked items are rendered through
            // exportStickerUri and the others come from their resource. A null URI opens no sheet;
            // a chosen pack comes back through onPackSelected.
            StickerShare.logEvent(this, "share_31_wa",
                    "image_name", item.name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Uri toImportUri;
        if (item.isLocked()) {
            toImportUri = exportStickerUri((TemplateItem) item);
        } else {
            toImportUri = StickerShare.getShareUri(this, item.resId, item.name);
        }
        if (toImportUri != null) {
            StickerPackSelectSheet sheet;
            // Copies the single URI into an ArrayList, which is the type newInstance takes.
            sheet = StickerPackSelectSheet.newInstance(new ArrayList<>(
                    Collections.singletonList(toImportUri)));
            sheet.show(getSupportFragmentManager(), "sticker_import_dialog");
        }
    }

    /**
     * Toggles the sticker as a favorite and swaps the button image; locked items are ignored, and
     * v must be an ImageView. When a favorite is removed while favorites are shown, the dialog is
     * dismissed and category 0 is reloaded with forced set, since the index has not changed.
     */
    @Override
    public void onShareClicked(DialogFragment fragment, PreviewItem item, View v) {
        // 【收藏】
        if (!item.isLocked()) {
            if (favoriteStore.hasContext(item.name)) {
                favoriteStore.deleteByContext(item.name);
                ((ImageView)v).setImageResource(R.drawable.btn_favorite_n);
                if (selectedIndex == 0) {
                    fragment.dismissAllowingStateLoss();
                    selectCategoryForced(0, true);
                }
            }
            else {
                favoriteStore.insertIfAbsent(item.name);
                ((ImageView)v).setImageResource(R.drawable.btn_favorite_y);
            }
        }
    }
    // endregion

    class ScrollHandler extends Handler {
        /**
         * Every message runs these steps whatever its what value. The handler is created on the
         * main thread, so the list and the grid are updated there and not on the loading thread.
         * A load whose category (arg1) is no longer the selected one is dropped.
         */
        @Override
        public void dispatchMessage(Message msg) {
            // If category 3 is picked and then 5 before 3 finishes loading, the message for 3
            // arrives with arg1 3 while selectedIndex is 5, so it is dropped.
            if (msg.arg1 != selectedIndex) return;
            stickers = (ArrayList<PreviewItem>) msg.obj;
            // The adapter gets the same list object the click handlers read, so a position means
            // the same sticker in both.
            stickerGridAdapter.setItems(stickers);
            stickerGrid.smoothScrollToPosition(0);
            stickerGridAdapter.notifyDataSetChanged();
            stickerGrid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the index is already selected unless forced is set. selectedIndex changes
     * on the main thread before the load starts, which lets ScrollHandler drop older loads. Each
     * call starts its own thread, and earlier threads are not stopped.
     */
    public void selectCategory(final int position, boolean forced) {
        if (selectedIndex == position && !forced) {
            return;
        }

        selectedIndex = position;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // ScrollHandler does not read the message code; it takes the loaded list and its
                // category from the message.
                handler.obtainMessage(53, position, 0, loadStickers(position)).sendToTarget();
            }
        }).start();
    }

    /**
     * Runs the same steps as selectCategory; it is called with forced set to reload favorites
     * after one is removed.
     */
    public void selectCategoryForced(final int position, boolean forced) {
        if (selectedIndex == position && !forced) {
            return;
        }

        selectedIndex = position;

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.obtainMessage(53, position, 0, loadStickers(position)).sendToTarget();
            }
        }).start();
    }

}
