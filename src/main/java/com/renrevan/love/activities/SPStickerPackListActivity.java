/*
 * Shows a fixed catalogue of sticker packs in a vertical RecyclerView and, each time the screen
 * starts, loads the published packs in the background to give matching entries a tray image.
 * onCreate builds 33 packs through the pack-building helpers, each turning twelve or ten file
 * names into PreviewItems via loadSticker. It then installs the adapter and a layout listener that
 * recomputes how many preview images fit per row. onStart runs StickerPackLoadTask, which loads
 * the published packs, calls updateVersion on those with a stored id, and on the main thread
 * copies a provider URI onto every listed pack whose name equals a published title before
 * refreshing the adapter; onStop cancels it. The back key and options menu lead to exit or rating
 * dialogs, store pages, a share chooser and MainActivity.
 */
package com.renrevan.love.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.MainActivity;
import com.renrevan.love.activities.sticker.StickerPack;
import com.renrevan.love.activities.sticker.StickerPackAdapter;
import com.renrevan.love.activities.sticker.StickerPackViewHolder;
import com.renrevan.love.activities.stickerprovider.StickerPackLoader;
import com.renrevan.love.stickers.AddStickerPackActivity;
import com.renrevan.love.sticker.PreviewItem;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.lovestickerswautils.model.ContentProviderUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * All state lives on one activity instance: onCreate builds the pack list and adapter, onStart and
 * onStop start and cancel the background load, and the load task writes into the same pack
 * objects. loadAd, called in onCreate, is not declared here, so it is inherited from
 * AddStickerPackActivity or one of its ancestors.
 */
public class SPStickerPackListActivity extends AddStickerPackActivity {
    /**
     * Found in onCreate from the layout, before setupRecyclerView uses it; null until then.
     */
    private RecyclerView recyclerView;
    /**
     * Created in setupRecyclerView; updateGridSpacing reads it to find the first visible row, so
     * it must be set before the layout listener fires.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Set in setupRecyclerView and refreshed by onPostExecute through updatePacks, where it is
     * null-checked.
     */
    private StickerPackAdapter adapter;
    /**
     * Built by populateStickerPacks in onCreate. onPostExecute writes trayImage onto its elements
     * by name match and then passes the list to updatePacks.
     */
    private ArrayList<StickerPack> _listStickerPacks;
    /**
     * Holds the latest load started by loadStickerPacks, or null after onStop; a new call cancels
     * whatever is still stored here.
     */
    public SPStickerPackListActivity.StickerPackLoadTask loadTask;
    /**
     * One listener per activity, passed into the adapter built in setupRecyclerView.
     */
    private final StickerPackAdapter.StickerPackListener clickListener = new StickerPackListCallback(this);

    /**
     * Every pack helper below follows this pattern: a new StickerPack takes name and animated
     * straight from the arguments, each file name is resolved by loadSticker in the order written,
     * and the finished list goes to setStickers. The animated flag is never derived from the
     * names. This one is registered first, at index 0, as the animated "Love" pack. Four of its
     * files (smile001_4, smile001_10, smile001_11, smile10_4) also appear in createKissPack.
     */
    private StickerPack createLovePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        // A fresh list per call, so no two packs share a list object even when they name the same
        // file.
        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile001_1.gif"));
        listStickers.add(loadSticker("smile001_2.gif"));
        listStickers.add(loadSticker("smile001_4.gif"));
        listStickers.add(loadSticker("smile001_6.gif"));
        listStickers.add(loadSticker("smile001_7.gif"));
        listStickers.add(loadSticker("smile001_9.gif"));
        listStickers.add(loadSticker("smile001_10.gif"));
        listStickers.add(loadSticker("smile001_11.gif"));
        listStickers.add(loadSticker("smile001_12.gif"));
        listStickers.add(loadSticker("smile001_16.gif"));
        listStickers.add(loadSticker("smile10_4.gif"));
        listStickers.add(loadSticker("smile001_15.gif"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Twelve names with no file extension, registered at index 1 as "We", not animated. Five of
     * them, smile09_1 to smile09_4 and smile09_8, are also in createSunsetLoversPack, so a change
     * to those drawables shows in both packs.
     */
    private StickerPack createWePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile09_2"));
        listStickers.add(loadSticker("smile09_23"));
        listStickers.add(loadSticker("smile09_8"));
        listStickers.add(loadSticker("smile09_34"));
        listStickers.add(loadSticker("smile01_35"));
        listStickers.add(loadSticker("smile12_16"));
        listStickers.add(loadSticker("smile09_24"));
        listStickers.add(loadSticker("smile09_1"));
        listStickers.add(loadSticker("smile09_4"));
        listStickers.add(loadSticker("smile09_3"));
        listStickers.add(loadSticker("smile01_6"));
        listStickers.add(loadSticker("smile01_9"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 19 as the animated "Blow Kiss" pack. Eight of its twelve .gif files are
     * also in createKissPack, brgs_2 and brgs_3 are in createMariPack, and smile001_8 and
     * smile10_17 are in createFunnyPack.
     */
    private StickerPack createBlowKissPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile10_2.gif"));
        listStickers.add(loadSticker("smile10_25.gif"));
        listStickers.add(loadSticker("smile10_26.gif"));
        listStickers.add(loadSticker("smile10_27.gif"));
        listStickers.add(loadSticker("smile10_3.gif"));
        listStickers.add(loadSticker("smile10_4.gif"));
        listStickers.add(loadSticker("smile10_5.gif"));
        listStickers.add(loadSticker("brgs_2.gif"));
        listStickers.add(loadSticker("brgs_3.gif"));
        listStickers.add(loadSticker("smile001_8.gif"));
        listStickers.add(loadSticker("smile10_17.gif"));
        listStickers.add(loadSticker("smile10_7.gif"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 20 as "Beautiful Heart". All twelve names come from the smile04 group in
     * a non-numeric order, and none of them is used by another helper here.
     */
    private StickerPack createBeautifulHeartPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile04_11"));
        listStickers.add(loadSticker("smile04_4"));
        listStickers.add(loadSticker("smile04_15"));
        listStickers.add(loadSticker("smile04_26"));
        listStickers.add(loadSticker("smile04_16"));
        listStickers.add(loadSticker("smile04_25"));
        listStickers.add(loadSticker("smile04_35"));
        listStickers.add(loadSticker("smile04_2"));
        listStickers.add(loadSticker("smile04_10"));
        listStickers.add(loadSticker("smile04_22"));
        listStickers.add(loadSticker("smile04_34"));
        listStickers.add(loadSticker("smile04_32"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 21 as "Cute"; the only helper using the alove names, listed 1 to 12 in
     * numeric order.
     */
    private StickerPack createCutePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("alove_1"));
        listStickers.add(loadSticker("alove_2"));
        listStickers.add(loadSticker("alove_3"));
        listStickers.add(loadSticker("alove_4"));
        listStickers.add(loadSticker("alove_5"));
        listStickers.add(loadSticker("alove_6"));
        listStickers.add(loadSticker("alove_7"));
        listStickers.add(loadSticker("alove_8"));
        listStickers.add(loadSticker("alove_9"));
        listStickers.add(loadSticker("alove_10"));
        listStickers.add(loadSticker("alove_11"));
        listStickers.add(loadSticker("alove_12"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 22 as "Lovebirds". It draws from the smile09, smile03, smile04 and
     * smile01 groups, but none of its twelve exact names is used by another helper.
     */
    private StickerPack createLovebirdsPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile09_18"));
        listStickers.add(loadSticker("smile09_17"));
        listStickers.add(loadSticker("smile09_19"));
        listStickers.add(loadSticker("smile09_20"));
        listStickers.add(loadSticker("smile09_14"));
        listStickers.add(loadSticker("smile09_15"));
        listStickers.add(loadSticker("smile03_27"));
        listStickers.add(loadSticker("smile04_31"));
        listStickers.add(loadSticker("smile03_17"));
        listStickers.add(loadSticker("smile03_16"));
        listStickers.add(loadSticker("smile01_58"));
        listStickers.add(loadSticker("smile01_43"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 23 as "Lots of love", not animated; eight of its twelve names are from
     * the smile01 group.
     */
    private StickerPack createLotsOfLovePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile09_33"));
        listStickers.add(loadSticker("smile01_8"));
        listStickers.add(loadSticker("smile09_31"));
        listStickers.add(loadSticker("smile09_32"));
        listStickers.add(loadSticker("smile01_11"));
        listStickers.add(loadSticker("smile01_69"));
        listStickers.add(loadSticker("smile01_29"));
        listStickers.add(loadSticker("smile01_45"));
        listStickers.add(loadSticker("smile01_30"));
        listStickers.add(loadSticker("smile01_34"));
        listStickers.add(loadSticker("smile01_105"));
        listStickers.add(loadSticker("smile07_25"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 24 as "Happy!". Tray matching in onPostExecute uses exact String.equals,
     * so a published title must carry the same exclamation mark to give this pack an image.
     */
    private StickerPack createHappyPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile05_43"));
        listStickers.add(loadSticker("smile06_10"));
        listStickers.add(loadSticker("smile06_19"));
        listStickers.add(loadSticker("smile06_25"));
        listStickers.add(loadSticker("smile06_11"));
        listStickers.add(loadSticker("smile06_21"));
        listStickers.add(loadSticker("smile05_51"));
        listStickers.add(loadSticker("smile06_40"));
        listStickers.add(loadSticker("smile06_35"));
        listStickers.add(loadSticker("smile06_39"));
        listStickers.add(loadSticker("smile06_38"));
        listStickers.add(loadSticker("smile12_3"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 25 as the animated "Thinking of you" pack; all twelve names end in .gif
     * and come from several name groups.
     */
    private StickerPack createThinkingOfYouPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile001_3.gif"));
        listStickers.add(loadSticker("smile001_5.gif"));
        listStickers.add(loadSticker("smile06_13.gif"));
        listStickers.add(loadSticker("smile001_14.gif"));
        listStickers.add(loadSticker("smile05_24.gif"));
        listStickers.add(loadSticker("smile09_7.gif"));
        listStickers.add(loadSticker("smile09_6.gif"));
        listStickers.add(loadSticker("smile10_16.gif"));
        listStickers.add(loadSticker("smile10_19.gif"));
        listStickers.add(loadSticker("smile10_20.gif"));
        listStickers.add(loadSticker("smile06_14.gif"));
        listStickers.add(loadSticker("smile06_15.gif"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 26 as "Yellow Smile": smile13_1 through smile13_11 in order, then
     * smile13_14, so numbers 12 and 13 of that group are not in the pack.
     */
    private StickerPack createYellowSmilePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile13_1"));
        listStickers.add(loadSticker("smile13_2"));
        listStickers.add(loadSticker("smile13_3"));
        listStickers.add(loadSticker("smile13_4"));
        listStickers.add(loadSticker("smile13_5"));
        listStickers.add(loadSticker("smile13_6"));
        listStickers.add(loadSticker("smile13_7"));
        listStickers.add(loadSticker("smile13_8"));
        listStickers.add(loadSticker("smile13_9"));
        listStickers.add(loadSticker("smile13_10"));
        listStickers.add(loadSticker("smile13_11"));
        listStickers.add(loadSticker("smile13_14"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 27 as "I Love". smile06_8 is also added by createFunnyLovePack; the
     * other eleven names are used only here.
     */
    private StickerPack createILovePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile01_41"));
        listStickers.add(loadSticker("smile01_20"));
        listStickers.add(loadSticker("smile01_51"));
        listStickers.add(loadSticker("smile06_8"));
        listStickers.add(loadSticker("smile01_38"));
        listStickers.add(loadSticker("smile01_19"));
        listStickers.add(loadSticker("smile01_39"));
        listStickers.add(loadSticker("smile01_40"));
        listStickers.add(loadSticker("smile08_18"));
        listStickers.add(loadSticker("smile01_90"));
        listStickers.add(loadSticker("smile01_60"));
        listStickers.add(loadSticker("smile01_33"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 28 as "Funny love", with a lowercase l; exact name matching keeps it
     * distinct from "Funny" at index 10.
     */
    private StickerPack createFunnyLovePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile07_6"));
        listStickers.add(loadSticker("smile07_7"));
        listStickers.add(loadSticker("smile07_8"));
        listStickers.add(loadSticker("smile05_50"));
        listStickers.add(loadSticker("smile05_49"));
        listStickers.add(loadSticker("smile06_12"));
        listStickers.add(loadSticker("smile06_8"));
        listStickers.add(loadSticker("smile07_24"));
        listStickers.add(loadSticker("smile07_26"));
        listStickers.add(loadSticker("smile07_28"));
        listStickers.add(loadSticker("smile07_29"));
        listStickers.add(loadSticker("smile07_22"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 2 as the animated "Kiss" pack, the first of three packs with that name
     * (indices 2, 4 and 15). onPostExecute matches by name alone, so a published pack titled
     * "Kiss" that has a stored id sets the same tray URI on all three.
     */
    private StickerPack createKissPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile001_13.gif"));
        listStickers.add(loadSticker("smile001_11.gif"));
        listStickers.add(loadSticker("smile001_10.gif"));
        listStickers.add(loadSticker("smile10_2.gif"));
        listStickers.add(loadSticker("smile10_3.gif"));
        listStickers.add(loadSticker("smile10_4.gif"));
        listStickers.add(loadSticker("smile001_8.gif"));
        listStickers.add(loadSticker("smile001_4.gif"));
        listStickers.add(loadSticker("smile10_25.gif"));
        listStickers.add(loadSticker("smile10_5.gif"));
        listStickers.add(loadSticker("smile10_26.gif"));
        listStickers.add(loadSticker("smile10_7.gif"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 29 as "Coffee": smile15_9 to smile15_20 in order. createSmilePack uses
     * smile15_1 to smile15_7, so the two packs share no file.
     */
    private StickerPack createCoffeePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile15_9"));
        listStickers.add(loadSticker("smile15_10"));
        listStickers.add(loadSticker("smile15_11"));
        listStickers.add(loadSticker("smile15_12"));
        listStickers.add(loadSticker("smile15_13"));
        listStickers.add(loadSticker("smile15_14"));
        listStickers.add(loadSticker("smile15_15"));
        listStickers.add(loadSticker("smile15_16"));
        listStickers.add(loadSticker("smile15_17"));
        listStickers.add(loadSticker("smile15_18"));
        listStickers.add(loadSticker("smile15_19"));
        listStickers.add(loadSticker("smile15_20"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 30 as "Warm wishes", the last animated entry in the list; twelve .gif
     * names from several groups, including brgs_11, which createMariPack does not add.
     */
    private StickerPack createWarmWishesPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile05_21.gif"));
        listStickers.add(loadSticker("smile02_3.gif"));
        listStickers.add(loadSticker("brgs_11.gif"));
        listStickers.add(loadSticker("smile10_28.gif"));
        listStickers.add(loadSticker("smile08_2.gif"));
        listStickers.add(loadSticker("smile08_3.gif"));
        listStickers.add(loadSticker("smile10_13.gif"));
        listStickers.add(loadSticker("smile10_40.gif"));
        listStickers.add(loadSticker("smile10_34.gif"));
        listStickers.add(loadSticker("smile05_25.gif"));
        listStickers.add(loadSticker("smile10_38.gif"));
        listStickers.add(loadSticker("smile10_23.gif"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 31 as "You love". smile02_25 is also in createFlowersPack; the other
     * eleven are smile01 names used only here.
     */
    private StickerPack createYouLovePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile01_26"));
        listStickers.add(loadSticker("smile01_66"));
        listStickers.add(loadSticker("smile01_103"));
        listStickers.add(loadSticker("smile01_77"));
        listStickers.add(loadSticker("smile01_50"));
        listStickers.add(loadSticker("smile01_70"));
        listStickers.add(loadSticker("smile01_53"));
        listStickers.add(loadSticker("smile02_25"));
        listStickers.add(loadSticker("smile01_27"));
        listStickers.add(loadSticker("smile01_83"));
        listStickers.add(loadSticker("smile01_67"));
        listStickers.add(loadSticker("smile01_115"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered last, at index 32, as "Flowers"; it shares smile02_25 with createYouLovePack.
     */
    private StickerPack createFlowersPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile01_59"));
        listStickers.add(loadSticker("smile01_74"));
        listStickers.add(loadSticker("smile02_24"));
        listStickers.add(loadSticker("smile02_29"));
        listStickers.add(loadSticker("smile02_35"));
        listStickers.add(loadSticker("smile02_31"));
        listStickers.add(loadSticker("smile02_33"));
        listStickers.add(loadSticker("smile02_34"));
        listStickers.add(loadSticker("smile02_25"));
        listStickers.add(loadSticker("smile06_5"));
        listStickers.add(loadSticker("smile02_30"));
        listStickers.add(loadSticker("smile02_19"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 3 as "Smile", not animated. smile07_20 is also added by
     * createKissOtherPack.
     */
    private StickerPack createSmilePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile15_1"));
        listStickers.add(loadSticker("smile15_2"));
        listStickers.add(loadSticker("smile15_3"));
        listStickers.add(loadSticker("smile15_4"));
        listStickers.add(loadSticker("smile15_5"));
        listStickers.add(loadSticker("smile15_6"));
        listStickers.add(loadSticker("smile15_7"));
        listStickers.add(loadSticker("smile01_2"));
        listStickers.add(loadSticker("smile01_14"));
        listStickers.add(loadSticker("smile01_16"));
        listStickers.add(loadSticker("smile12_2"));
        listStickers.add(loadSticker("smile07_20"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 4 under the name "Kiss", not animated, unlike the "Kiss" pack at index
     * 2. The tray match ignores the animated flag, so both receive the same URI. It shares
     * smile07_1, smile07_16 and smile07_19 with createRomanticPack and smile07_30 with
     * createKissOtherPack.
     */
    private StickerPack createKissAltPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile07_27"));
        listStickers.add(loadSticker("smile01_15"));
        listStickers.add(loadSticker("smile01_31"));
        listStickers.add(loadSticker("smile01_32"));
        listStickers.add(loadSticker("smile01_18"));
        listStickers.add(loadSticker("smile01_100"));
        listStickers.add(loadSticker("smile04_20"));
        listStickers.add(loadSticker("smile01_13"));
        listStickers.add(loadSticker("smile07_19"));
        listStickers.add(loadSticker("smile07_16"));
        listStickers.add(loadSticker("smile07_30"));
        listStickers.add(loadSticker("smile07_1"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 5 as "Rose"; all twelve names are from the smile02 group, and none
     * overlaps createFlowersPack, which uses other smile02 names.
     */
    private StickerPack createRosePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile02_5"));
        listStickers.add(loadSticker("smile02_4"));
        listStickers.add(loadSticker("smile02_16"));
        listStickers.add(loadSticker("smile02_20"));
        listStickers.add(loadSticker("smile02_8"));
        listStickers.add(loadSticker("smile02_1"));
        listStickers.add(loadSticker("smile02_11"));
        listStickers.add(loadSticker("smile02_13"));
        listStickers.add(loadSticker("smile02_6"));
        listStickers.add(loadSticker("smile02_7"));
        listStickers.add(loadSticker("smile02_17"));
        listStickers.add(loadSticker("smile02_27"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 6 as "Morning". Being a different string from "Good morning" at index
     * 17, it is matched separately in onPostExecute. smile06_17 is also in createWhatsUpPack.
     */
    private StickerPack createMorningPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile05_1"));
        listStickers.add(loadSticker("smile06_4"));
        listStickers.add(loadSticker("smile05_46"));
        listStickers.add(loadSticker("smile05_9"));
        listStickers.add(loadSticker("smile06_28"));
        listStickers.add(loadSticker("smile05_47"));
        listStickers.add(loadSticker("smile05_2"));
        listStickers.add(loadSticker("smile05_45"));
        listStickers.add(loadSticker("smile06_17"));
        listStickers.add(loadSticker("smile05_3"));
        listStickers.add(loadSticker("smile05_29"));
        listStickers.add(loadSticker("smile05_48"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 7 as "Cute Bear"; twelve smile03 names in a non-numeric order.
     */
    private StickerPack createCuteBearPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile03_14"));
        listStickers.add(loadSticker("smile03_2"));
        listStickers.add(loadSticker("smile03_3"));
        listStickers.add(loadSticker("smile03_7"));
        listStickers.add(loadSticker("smile03_1"));
        listStickers.add(loadSticker("smile03_19"));
        listStickers.add(loadSticker("smile03_18"));
        listStickers.add(loadSticker("smile03_26"));
        listStickers.add(loadSticker("smile03_6"));
        listStickers.add(loadSticker("smile03_25"));
        listStickers.add(loadSticker("smile03_24"));
        listStickers.add(loadSticker("smile03_15"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 8 as the animated "Mari" pack. It adds ten names, brgs_5 first and then
     * brgs_1 to brgs_10 in order without brgs_5, two fewer than the twelve most helpers add.
     */
    private StickerPack createMariPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("brgs_5.gif"));
        listStickers.add(loadSticker("brgs_1.gif"));

        listStickers.add(loadSticker("brgs_2.gif"));
        listStickers.add(loadSticker("brgs_3.gif"));
        listStickers.add(loadSticker("brgs_4.gif"));
        listStickers.add(loadSticker("brgs_6.gif"));
        listStickers.add(loadSticker("brgs_7.gif"));
        listStickers.add(loadSticker("brgs_8.gif"));
        listStickers.add(loadSticker("brgs_9.gif"));
        listStickers.add(loadSticker("brgs_10.gif"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 9 as "Sunset Lovers": smile09_1 to smile09_4 in order, then 8, 9, 10, 13
     * and 26 to 29.
     */
    private StickerPack createSunsetLoversPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile09_1"));
        listStickers.add(loadSticker("smile09_2"));
        listStickers.add(loadSticker("smile09_3"));
        listStickers.add(loadSticker("smile09_4"));
        listStickers.add(loadSticker("smile09_8"));
        listStickers.add(loadSticker("smile09_9"));
        listStickers.add(loadSticker("smile09_10"));
        listStickers.add(loadSticker("smile09_13"));
        listStickers.add(loadSticker("smile09_26"));
        listStickers.add(loadSticker("smile09_27"));
        listStickers.add(loadSticker("smile09_28"));
        listStickers.add(loadSticker("smile09_29"));


        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 10 as "Funny". It adds ten names, all ending in .gif, and is registered
     * with animated false, so the flag is set by the caller and not by the names. smile001_8 and
     * smile10_17 are shared with createBlowKissPack.
     */
    private StickerPack createFunnyPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile001_8.gif"));
        listStickers.add(loadSticker("smile08_17.gif"));
        listStickers.add(loadSticker("smile08_1.gif"));
        listStickers.add(loadSticker("smile08_4.gif"));
        listStickers.add(loadSticker("smile06_32.gif"));
        listStickers.add(loadSticker("smile05_23.gif"));
        listStickers.add(loadSticker("smile10_15.gif"));
        listStickers.add(loadSticker("smile05_28.gif"));
        listStickers.add(loadSticker("smile10_17.gif"));
        listStickers.add(loadSticker("smile10_30.gif"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 11 as "Cat love"; the only helper using the lovean_ho2 names.
     */
    private StickerPack createCatLovePack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("lovean_ho2_2"));
        listStickers.add(loadSticker("lovean_ho2_1"));
        listStickers.add(loadSticker("lovean_ho2_3"));
        listStickers.add(loadSticker("lovean_ho2_4"));
        listStickers.add(loadSticker("lovean_ho2_5"));
        listStickers.add(loadSticker("lovean_ho2_6"));
        listStickers.add(loadSticker("lovean_ho2_7"));
        listStickers.add(loadSticker("lovean_ho2_8"));
        listStickers.add(loadSticker("lovean_ho2_9"));
        listStickers.add(loadSticker("lovean_ho2_12"));
        listStickers.add(loadSticker("lovean_ho2_16"));
        listStickers.add(loadSticker("lovean_ho2_11"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 12 as "What's up?". The escaped quote in populateStickerPacks is a plain
     * apostrophe, and an exact match needs the question mark too. smile06_17 is shared with
     * createMorningPack.
     */
    private StickerPack createWhatsUpPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile06_24"));
        listStickers.add(loadSticker("smile06_1"));
        listStickers.add(loadSticker("smile06_9"));
        listStickers.add(loadSticker("smile06_2"));
        listStickers.add(loadSticker("smile06_22"));
        listStickers.add(loadSticker("smile06_17"));
        listStickers.add(loadSticker("smile06_37"));
        listStickers.add(loadSticker("smile06_18"));
        listStickers.add(loadSticker("smile06_36"));
        listStickers.add(loadSticker("smile06_34"));
        listStickers.add(loadSticker("smile06_18"));
        listStickers.add(loadSticker("smile06_29"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 13 as "Romantic"; all twelve are smile07 names. Three of them are shared
     * with createKissAltPack, and smile07_14 is shared with createKissOtherPack.
     */
    private StickerPack createRomanticPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile07_2"));
        listStickers.add(loadSticker("smile07_1"));
        listStickers.add(loadSticker("smile07_18"));
        listStickers.add(loadSticker("smile07_19"));
        listStickers.add(loadSticker("smile07_9"));
        listStickers.add(loadSticker("smile07_10"));
        listStickers.add(loadSticker("smile07_17"));
        listStickers.add(loadSticker("smile07_14"));
        listStickers.add(loadSticker("smile07_11"));
        listStickers.add(loadSticker("smile07_5"));
        listStickers.add(loadSticker("smile07_13"));
        listStickers.add(loadSticker("smile07_16"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 14 as the animated "Forever" pack; twelve smile10 .gif names, of which
     * smile10_5 and smile10_7 also appear in createKissPack and createBlowKissPack.
     */
    private StickerPack createForeverPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile10_5.gif"));
        listStickers.add(loadSticker("smile10_6.gif"));
        listStickers.add(loadSticker("smile10_7.gif"));
        listStickers.add(loadSticker("smile10_9.gif"));
        listStickers.add(loadSticker("smile10_8.gif"));
        listStickers.add(loadSticker("smile10_10.gif"));
        listStickers.add(loadSticker("smile10_11.gif"));
        listStickers.add(loadSticker("smile10_12.gif"));
        listStickers.add(loadSticker("smile10_18.gif"));
        listStickers.add(loadSticker("smile10_22.gif"));
        listStickers.add(loadSticker("smile10_29.gif"));
        listStickers.add(loadSticker("smile10_31.gif"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 15 as the third pack named "Kiss", so it receives the same tray URI as
     * indices 2 and 4 when a published "Kiss" pack has a stored id.
     */
    private StickerPack createKissOtherPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile04_21"));
        listStickers.add(loadSticker("smile07_15"));
        listStickers.add(loadSticker("smile07_14"));
        listStickers.add(loadSticker("smile01_28"));
        listStickers.add(loadSticker("smile09_11"));
        listStickers.add(loadSticker("smile01_78"));
        listStickers.add(loadSticker("smile07_12"));
        listStickers.add(loadSticker("smile09_12"));
        listStickers.add(loadSticker("smile07_3"));
        listStickers.add(loadSticker("smile07_20"));
        listStickers.add(loadSticker("smile07_30"));
        listStickers.add(loadSticker("smile07_4"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }


    /**
     * Registered at index 16 as "Happy Birthday": smile08_5 to smile08_16, consecutive and in
     * order.
     */
    private StickerPack createHappyBirthdayPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile08_5"));
        listStickers.add(loadSticker("smile08_6"));
        listStickers.add(loadSticker("smile08_7"));
        listStickers.add(loadSticker("smile08_8"));
        listStickers.add(loadSticker("smile08_9"));
        listStickers.add(loadSticker("smile08_10"));
        listStickers.add(loadSticker("smile08_11"));
        listStickers.add(loadSticker("smile08_12"));
        listStickers.add(loadSticker("smile08_13"));
        listStickers.add(loadSticker("smile08_14"));
        listStickers.add(loadSticker("smile08_15"));
        listStickers.add(loadSticker("smile08_16"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 17 as "Good morning": smile05_10 to smile05_20 in order, then
     * smile05_30.
     */
    private StickerPack createGoodMorningPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile05_10"));
        listStickers.add(loadSticker("smile05_11"));
        listStickers.add(loadSticker("smile05_12"));
        listStickers.add(loadSticker("smile05_13"));
        listStickers.add(loadSticker("smile05_14"));
        listStickers.add(loadSticker("smile05_15"));
        listStickers.add(loadSticker("smile05_16"));
        listStickers.add(loadSticker("smile05_17"));
        listStickers.add(loadSticker("smile05_18"));
        listStickers.add(loadSticker("smile05_19"));
        listStickers.add(loadSticker("smile05_20"));
        listStickers.add(loadSticker("smile05_30"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }

    /**
     * Registered at index 18 as "Hi": smile05_31 to smile05_42 in order.
     */
    private StickerPack createHiPack(String pack, boolean animated)
    {
        List<PreviewItem> listStickers;
        StickerPack stickerPack = new StickerPack();
        stickerPack.name = pack;
        stickerPack.animated = animated;

        listStickers = new ArrayList<PreviewItem>();
        listStickers.add(loadSticker("smile05_31"));
        listStickers.add(loadSticker("smile05_32"));
        listStickers.add(loadSticker("smile05_33"));
        listStickers.add(loadSticker("smile05_34"));
        listStickers.add(loadSticker("smile05_35"));
        listStickers.add(loadSticker("smile05_36"));
        listStickers.add(loadSticker("smile05_37"));
        listStickers.add(loadSticker("smile05_38"));
        listStickers.add(loadSticker("smile05_39"));
        listStickers.add(loadSticker("smile05_40"));
        listStickers.add(loadSticker("smile05_41"));
        listStickers.add(loadSticker("smile05_42"));

        stickerPack.setStickers(listStickers);
        return stickerPack;
    }


    /**
     * Replaces _listStickerPacks with a new list of 33 packs, calling each helper exactly once.
     * The order of the add calls fixes each pack's index in the list the adapter receives, and
     * tray matching later walks this same list. It is called only from onCreate, before
     * setupRecyclerView, which needs the list to be non-null.
     */
    private void populateStickerPacks() {
        // Each call starts from a new list and new pack objects, so tray images from an earlier
        // load do not carry over until the next onPostExecute.
        _listStickerPacks = new ArrayList<>();

        _listStickerPacks.add(createLovePack("Love", true));
        _listStickerPacks.add(createWePack("We", false));
        _listStickerPacks.add(createKissPack("Kiss", true));
        _listStickerPacks.add(createSmilePack("Smile", false));
        _listStickerPacks.add(createKissAltPack("Kiss", false));
        _listStickerPacks.add(createRosePack("Rose", false));
        _listStickerPacks.add(createMorningPack("Morning", false));
        _listStickerPacks.add(createCuteBearPack("Cute Bear", false));
        _listStickerPacks.add(createMariPack("Mari", true));

        _listStickerPacks.add(createSunsetLoversPack("Sunset Lovers", false));
        _listStickerPacks.add(createFunnyPack("Funny", false));
        _listStickerPacks.add(createCatLovePack("Cat love", false));
        _listStickerPacks.add(createWhatsUpPack("What\'s up?", false));
        _listStickerPacks.add(createRomanticPack("Romantic", false));
        _listStickerPacks.add(createForeverPack("Forever", true));
        _listStickerPacks.add(createKissOtherPack("Kiss", false));
        _listStickerPacks.add(createHappyBirthdayPack("Happy Birthday", false));
        _listStickerPacks.add(createGoodMorningPack("Good morning", false));
        _listStickerPacks.add(createHiPack("Hi", false));

        _listStickerPacks.add(createBlowKissPack("Blow Kiss", true));
        _listStickerPacks.add(createBeautifulHeartPack("Beautiful Heart", false));
        _listStickerPacks.add(createCutePack("Cute", false));
        _listStickerPacks.add(createLovebirdsPack("Lovebirds", false));
        _listStickerPacks.add(createLotsOfLovePack("Lots of love", false));
        _listStickerPacks.add(createHappyPack("Happy!", false));
        _listStickerPacks.add(createThinkingOfYouPack("Thinking of you", true));
        _listStickerPacks.add(createYellowSmilePack("Yellow Smile", false));
        _listStickerPacks.add(createILovePack("I Love", false));
        _listStickerPacks.add(createFunnyLovePack("Funny love", false));
        _listStickerPacks.add(createCoffeePack("Coffee", false));
        _listStickerPacks.add(createWarmWishesPack("Warm wishes", true));
        _listStickerPacks.add(createYouLovePack("You love", false));
        _listStickerPacks.add(createFlowersPack("Flowers", false));
    }

    /**
     * Works out how many preview images fit in one pack row and how much spare width goes between
     * them, then passes both to adapter.setImageRowSpec. It measures the image row of the first
     * visible pack, so nothing happens until a row has been laid out. Example: a 650 px row with
     * 100 px images gives maxNumImages 6, clamped to 5; the leftover 650 - 500 = 150 px is split
     * over 4 gaps, giving 37 px each.
     */
    private void updateGridSpacing() {
        int imageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // Returns RecyclerView.NO_POSITION when no item is visible; the holder lookup then yields
        // null and the method does nothing.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        StickerPackViewHolder firstPackViewHolder = (StickerPackViewHolder) recyclerView.findViewHolderForAdapterPosition(firstItem);
        if (firstPackViewHolder != null) {
            int imageRowWidth = firstPackViewHolder.imageListLayout.getMeasuredWidth();
            // Integer division rounds down, so only images that fit completely are counted.
            int maxNumImages = imageRowWidth / imageSize;
            // at most 5 preview images per row, at least 1
            int images = Math.min(5, Math.max(maxNumImages, 1));
            // Goes negative when the row is narrower than one image: an 80 px row with 100 px
            // images fits 0, raised to 1, leaving -20 px that is passed on as extra space.
            int spaceForExtraImage = imageRowWidth - (imageSize * images);
            // The leftover is shared between the images - 1 gaps (one image has none). Integer
            // division drops the remainder, so 31 px over 3 gaps gives 10 px each and 1 px stays
            // unused.
            int extraSpace = spaceForExtraImage / Math.max(images - 1, 1);
            adapter.setImageRowSpec(images, extraSpace);
        }
    }

    /**
     * Creates the adapter over the given list and attaches it, then sets a vertical
     * LinearLayoutManager with a divider. layoutManager is assigned before the layout listener is
     * registered, so updateGridSpacing never sees it null.
     */
    private void setupRecyclerView(List<StickerPack> stickerPackList) {

        adapter = new StickerPackAdapter(this, stickerPackList, clickListener);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        // The divider takes its orientation from the layout manager, so the two stay in step if
        // the orientation is changed.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(layoutManager);

        // Runs on every global layout of the list's view tree, such as the first layout or a size
        // change. It is not removed here, so the spacing is recomputed each time.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::updateGridSpacing);
    }

    /**
     * Resolves the resource id through StickerShare.getDrawableId and pairs it with the same name
     * string, unchanged, so names with and without .gif pass through exactly as the helpers wrote
     * them.
     */
    private PreviewItem loadSticker(String fileName) {
        int resID = StickerShare.getDrawableId(this, fileName);
        return new PreviewItem(resID, fileName);
    }

    /**
     * An AsyncTask instance can be executed only once, so a new task is created on every call. The
     * previous one is cancelled with interruption first; a cancelled AsyncTask does not run
     * onPostExecute, so only the newest load updates tray images.
     */
    public void loadStickerPacks() {
        if (null != loadTask)
            loadTask.cancel(true);

        loadTask = new SPStickerPackListActivity.StickerPackLoadTask();
        loadTask.execute();
    }

    // Loads the published packs in the background and copies their tray images onto the listed packs
    class StickerPackLoadTask extends AsyncTask<Void, List<com.renrevan.love.activities.stickerprovider.StickerPack>, List<com.renrevan.love.activities.stickerprovider.StickerPack>> {
        /**
         * Runs on the AsyncTask worker thread and touches no view.
         */
        @Override
        public List<com.renrevan.love.activities.stickerprovider.StickerPack> doInBackground(Void... voids) {
            // Whatever loadAll returns becomes the argument to onPostExecute, which gives each
            // pack's tray URI to the listed packs.
            return StickerPackLoader.loadAll(SPStickerPackListActivity.this, new StickerPackLoader.LoadListener() {
                @Override
                public void onLoaded(List<com.renrevan.love.activities.stickerprovider.StickerPack> packList) {
                    // Exceptions are printed and not rethrown, so a failure while updating versions
                    // does not propagate out of onLoaded.
                    try {
                        resolveTrayImages(packList);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Writes no tray image itself; onPostExecute does that from the list returned by loadAll.
         * It runs only from the onLoaded callback, whose catch prints any exception this throws.
         */
        public void resolveTrayImages(List<com.renrevan.love.activities.stickerprovider.StickerPack> packList) {

            for (int i = 0; i < packList.size(); i++) {
                com.renrevan.love.activities.stickerprovider.StickerPack pack = packList.get(i);
                // Packs with no stored id are skipped. Only stored packs get a version update here
                // and a tray URI in onPostExecute.
                if (null == pack.getStoredId(SPStickerPackListActivity.this)) {
                    continue;
                }

                pack.updateVersion(SPStickerPackListActivity.this);
            }
        }

        /**
         * Runs on the main thread after doInBackground, and not at all if the task was cancelled.
         * For each published pack it computes the stored id once and then scans every listed pack,
         * so a title matching several names updates all of them. If two published packs share a
         * title, the later one in the list wins. Example: a published "Kiss" pack with a stored id
         * sets trayImage on indices 2, 4 and 15.
         */
        @Override
        public void onPostExecute(List<com.renrevan.love.activities.stickerprovider.StickerPack> publishedStickerPacks) {

            // Returns before touching the adapter when there is nothing to update, so an empty
            // catalogue gets no refresh.
            if (_listStickerPacks == null || _listStickerPacks.size() == 0) return;

            for (int i = 0; i < publishedStickerPacks.size(); i++) {
                com.renrevan.love.activities.stickerprovider.StickerPack publishedPack = publishedStickerPacks.get(i);
                // The tray URI is the provider's icon of the published pack's stored id.
                String storedId = publishedPack.getStoredId(SPStickerPackListActivity.this);
                for (int j = 0; j < _listStickerPacks.size(); j++) {
                    // A published pack without a stored id never sets a tray image, even when its
                    // title matches; the comparison is case-sensitive String.equals on the listed
                    // name.
                    if (storedId != null && _listStickerPacks.get(j).name.equals(publishedPack.title))
                        _listStickerPacks.get(j).trayImage = ContentProviderUtils.buildProviderUri(SPStickerPackListActivity.this, storedId, "com.renrevan.happylove.spnewprovider");
                }
            }

            // The adapter is created in onCreate, before onStart starts this task; the check keeps
            // onPostExecute from failing if it is absent.
            if (adapter!= null)
                adapter.updatePacks(_listStickerPacks);
        }
    }


    /**
     * Never calls super, so the back key alone does not close the screen; finish runs only from a
     * dialog button. Which dialog appears depends on the rated flag stored by StickerShare.
     */
    @Override
    public void onBackPressed() {
        if (StickerShare.isRated(this)) {
            StickerShare.showChoiceDialog(
                    this,
                    getString(R.string.exit_confirm_dialog),
                    new String[]{getString(R.string.ok), getString(R.string.cancel)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // OK closes the dialog and finishes the activity; the Cancel listener
                            // below only closes the dialog.
                            dialog.dismiss();
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        } else {
            StickerShare.showChoiceDialog(
                    this,
                    getString(R.string.please_rate),
                    new String[]{getString(R.string.yes), getString(R.string.no)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The rated flag is saved before the store opens, so the next back
                            // press shows the exit dialog instead of this prompt, whether or not
                            // the user actually rates.
                            StickerShare.setRated(SPStickerPackListActivity.this, true);
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.stickerapp")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.stickerapp")));
                            }
                            // The activity stays open after the store launch; only the No button
                            // finishes it.
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
        }
    }

    /**
     * Order matters: the layout must be set before findViewById, and populateStickerPacks must
     * fill the list before setupRecyclerView hands it to the adapter. The background load is not
     * started here but in onStart, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fb_activity_sticker_pack_list);
        recyclerView = findViewById(R.id.sticker_pack_list);

        populateStickerPacks();
        setupRecyclerView(_listStickerPacks);

        // getSupportActionBar() is called twice and may return null, so the second call only runs after a non-null
        // check.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; Add items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Adds nothing to the parent's teardown; the load task is already cancelled in onStop, which
     * runs before onDestroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles four menu ids, each returning true once acted on; any other id falls through to the
     * parent.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() == R.id.action_rate) {
            // Unlike the rating prompt in onBackPressed, this path catches any Exception before
            // falling back and does not set the rated flag.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.stickerapp")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.stickerapp")));
            }

            return true;
        }


        if (item.getItemId() == R.id.action_share_this) {
            // A plain-text ACTION_SEND with an empty subject and the tell-a-friend text, shown
            // through a chooser so the user picks the receiving app.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tell_a_friend_sms));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.tell_a_friend)));
            return true;
        }

        if (item.getItemId() == R.id.action_more_apps) {
            // Same two-step pattern: a publisher search in the store app first, then an http web
            // search if launching it throws.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=ExamplePublisher")));
            }
            return true;
        }

        if (item.getItemId() == R.id.action_gif_app_icon) {

            // Opens MainActivity, then logs a SELECT_CONTENT analytics event. Both sit in one try,
            // so the event is logged only if startActivity did not throw, and any failure is
            // printed rather than shown.
            try {

                startActivity(new Intent(this, MainActivity.class));

                Bundle params = new Bundle();
                params.putString("user_action", "go2AppsPg");
                FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
            catch (Exception ex){ex.printStackTrace();}

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a fresh load each time the activity becomes visible, so returning to it refreshes
     * tray images and versions.
     */
    @Override
    protected void onStart() {
        super.onStart();

        loadStickerPacks();
    }

    /**
     * Cancels and clears the task so no onPostExecute runs while stopped, and loadStickerPacks on
     * the next onStart has nothing to cancel.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (null != loadTask) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
