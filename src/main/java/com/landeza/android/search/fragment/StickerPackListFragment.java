/*
 * Shows a vertical list of sticker packs whose previews are fixed drawable names, and fills in
 * each pack's tray icon from a background load. When the view is created, populatePacks builds the
 * StickerPack list and setupRecyclerView wraps it in a StickerPackAdapter. It also registers a
 * global layout listener that sets how many previews fit in a row. Each onStart launches
 * LoadStickerPacksTask, which loads packs through StickerPackLoader and updates versions for packs
 * with a stored id. Its onPostExecute then, on the main thread, copies a content-provider icon
 * onto listed packs whose name equals the loaded title and hands the list back to the adapter. The
 * fields stickerPacks, adapter and loadTask carry this shared state, so onViewCreated has to run
 * before the task's result is used, and onStop cancels any load still running.
 */
package com.landeza.android.search.fragment;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.activities.stickerprovider.StickerPackLoader;
import com.renrevan.love.activities.sticker.StickerPack;
import com.renrevan.love.activities.sticker.StickerPackAdapter;
import com.renrevan.love.activities.sticker.StickerPackViewHolder;
import com.renrevan.love.sticker.PreviewItem;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.lovestickerswautils.model.ContentProviderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order carries the state between callbacks. onViewCreated fills stickerPacks and
 * creates adapter, onStart starts loadTask, onStop cancels it, and onDestroyView detaches the
 * column listener. The inner task reads all of these through the enclosing instance, so it always
 * works on whatever list and adapter the fragment holds when it finishes.
 */
public class StickerPackListFragment extends Fragment {
    /**
     * Built once, when the fragment object is constructed, from a reference to this fragment. It
     * is handed to every adapter that setupRecyclerView creates, so a recreated view gets a new
     * adapter but reuses this same listener object.
     */
    private final StickerPackAdapter.StickerPackListener packClickListener = new HomeFragmentWrapper(this);
    /**
     * Created in setupRecyclerView. updateColumnCount pushes the row sizing into it, and
     * onPostExecute pushes the packs whose icons were just filled in. It is null until the first
     * onViewCreated, which is why onPostExecute copies it into a local and checks it before use.
     */
    StickerPackAdapter adapter;
    /**
     * This holds the most recently started load. It is null before the first start and after onStop.
     */
    public LoadStickerPacksTask loadTask;
    /**
     * Found by id in onViewCreated before anything else touches it. setupRecyclerView and
     * updateColumnCount both dereference it without a check, so neither may run before that
     * lookup.
     */
    private RecyclerView recyclerView;
    /**
     * Created in setupRecyclerView with vertical orientation. Its first visible position decides
     * which row updateColumnCount measures, so the column spec always comes from the topmost row
     * currently on screen.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Display list, in the order populatePacks adds the packs. onPostExecute edits trayImage on
     * these same entries in place and then passes the same list object back to the adapter. It
     * stays null until onViewCreated runs, and onPostExecute skips its whole pass while it is null
     * or empty.
     */
    private ArrayList<StickerPack> stickerPacks;
    /**
     * Registered on the view tree in setupRecyclerView and removed again in onDestroyView.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener columnCountListener = this::updateColumnCount;

    /**
     * Every create...Pack method has this shape: a new pack with the given name and animated flag,
     * plus previews in the order listed. Most build twelve previews; Mari and Funny build ten.
     */
    private StickerPack createYouLovePack(String name, boolean isAnimated) {
        // smile02_25, the eighth preview here, is also the ninth preview of the Flowers pack. Each
        // call still builds its own PreviewItem for it through createStickerItem, so the two packs
        // never share an item object.
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<com.renrevan.love.sticker.PreviewItem> stickerItemFilenames = new ArrayList<com.renrevan.love.sticker.PreviewItem>();
        stickerItemFilenames.add(createStickerItem("smile01_26"));
        stickerItemFilenames.add(createStickerItem("smile01_66"));
        stickerItemFilenames.add(createStickerItem("smile01_103"));
        stickerItemFilenames.add(createStickerItem("smile01_77"));
        stickerItemFilenames.add(createStickerItem("smile01_50"));
        stickerItemFilenames.add(createStickerItem("smile01_70"));
        stickerItemFilenames.add(createStickerItem("smile01_53"));
        stickerItemFilenames.add(createStickerItem("smile02_25"));
        stickerItemFilenames.add(createStickerItem("smile01_27"));
        stickerItemFilenames.add(createStickerItem("smile01_83"));
        stickerItemFilenames.add(createStickerItem("smile01_67"));
        stickerItemFilenames.add(createStickerItem("smile01_115"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Added last by populatePacks, so this pack is the final row of the list. It mixes smile01,
     * smile02 and smile06 names, and none of them carries a .gif suffix.
     */
    private StickerPack createFlowersPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<com.renrevan.love.sticker.PreviewItem> stickerItemFilenames = new ArrayList<com.renrevan.love.sticker.PreviewItem>();
        stickerItemFilenames.add(createStickerItem("smile01_59"));
        stickerItemFilenames.add(createStickerItem("smile01_74"));
        stickerItemFilenames.add(createStickerItem("smile02_24"));
        stickerItemFilenames.add(createStickerItem("smile02_29"));
        stickerItemFilenames.add(createStickerItem("smile02_35"));
        stickerItemFilenames.add(createStickerItem("smile02_31"));
        stickerItemFilenames.add(createStickerItem("smile02_33"));
        stickerItemFilenames.add(createStickerItem("smile02_34"));
        stickerItemFilenames.add(createStickerItem("smile02_25"));
        stickerItemFilenames.add(createStickerItem("smile06_5"));
        stickerItemFilenames.add(createStickerItem("smile02_30"));
        stickerItemFilenames.add(createStickerItem("smile02_19"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Added fourth with animated false. It opens with smile15_1 to smile15_7 in order, while the
     * Coffee pack takes smile15_9 to smile15_20. Its smile07_20 also appears in the Kiss pack
     * built by createKissAltPack.
     */
    private StickerPack createSmilePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<com.renrevan.love.sticker.PreviewItem> stickerItemFilenames = new ArrayList<com.renrevan.love.sticker.PreviewItem>();
        stickerItemFilenames.add(createStickerItem("smile15_1"));
        stickerItemFilenames.add(createStickerItem("smile15_2"));
        stickerItemFilenames.add(createStickerItem("smile15_3"));
        stickerItemFilenames.add(createStickerItem("smile15_4"));
        stickerItemFilenames.add(createStickerItem("smile15_5"));
        stickerItemFilenames.add(createStickerItem("smile15_6"));
        stickerItemFilenames.add(createStickerItem("smile15_7"));
        stickerItemFilenames.add(createStickerItem("smile01_2"));
        stickerItemFilenames.add(createStickerItem("smile01_14"));
        stickerItemFilenames.add(createStickerItem("smile01_16"));
        stickerItemFilenames.add(createStickerItem("smile12_2"));
        stickerItemFilenames.add(createStickerItem("smile07_20"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Shares smile07_1, smile07_16 and smile07_19 with the Romantic pack, and smile07_30 with the
     * Kiss pack from createKissAltPack. Each shared name is resolved again through
     * createStickerItem for this pack.
     */
    private StickerPack createKissPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();
        stickerItemFilenames.add(createStickerItem("smile07_27"));
        stickerItemFilenames.add(createStickerItem("smile01_15"));
        stickerItemFilenames.add(createStickerItem("smile01_31"));
        stickerItemFilenames.add(createStickerItem("smile01_32"));
        stickerItemFilenames.add(createStickerItem("smile01_18"));
        stickerItemFilenames.add(createStickerItem("smile01_100"));
        stickerItemFilenames.add(createStickerItem("smile04_20"));
        stickerItemFilenames.add(createStickerItem("smile01_13"));
        stickerItemFilenames.add(createStickerItem("smile07_19"));
        stickerItemFilenames.add(createStickerItem("smile07_16"));
        stickerItemFilenames.add(createStickerItem("smile07_30"));
        stickerItemFilenames.add(createStickerItem("smile07_1"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Built from smile02 names only, listed out of numeric order. None of these twelve names
     * appears in any other pack built here, unlike smile02_25, which You love and Flowers share.
     */
    private StickerPack createRosePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();
        stickerItemFilenames.add(createStickerItem("smile02_5"));
        stickerItemFilenames.add(createStickerItem("smile02_4"));
        stickerItemFilenames.add(createStickerItem("smile02_16"));
        stickerItemFilenames.add(createStickerItem("smile02_20"));
        stickerItemFilenames.add(createStickerItem("smile02_8"));
        stickerItemFilenames.add(createStickerItem("smile02_1"));
        stickerItemFilenames.add(createStickerItem("smile02_11"));
        stickerItemFilenames.add(createStickerItem("smile02_13"));
        stickerItemFilenames.add(createStickerItem("smile02_6"));
        stickerItemFilenames.add(createStickerItem("smile02_7"));
        stickerItemFilenames.add(createStickerItem("smile02_17"));
        stickerItemFilenames.add(createStickerItem("smile02_27"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Mixes smile05 and smile06 names. smile06_17 here is also in the What's up? pack, and both
     * packs are passed animated false by populatePacks.
     */
    private StickerPack createMorningPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();
        stickerItemFilenames.add(createStickerItem("smile05_1"));
        stickerItemFilenames.add(createStickerItem("smile06_4"));
        stickerItemFilenames.add(createStickerItem("smile05_46"));
        stickerItemFilenames.add(createStickerItem("smile05_9"));
        stickerItemFilenames.add(createStickerItem("smile06_28"));
        stickerItemFilenames.add(createStickerItem("smile05_47"));
        stickerItemFilenames.add(createStickerItem("smile05_2"));
        stickerItemFilenames.add(createStickerItem("smile05_45"));
        stickerItemFilenames.add(createStickerItem("smile06_17"));
        stickerItemFilenames.add(createStickerItem("smile05_3"));
        stickerItemFilenames.add(createStickerItem("smile05_29"));
        stickerItemFilenames.add(createStickerItem("smile05_48"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Uses smile03 names only. The Lovebirds pack draws smile03_27, smile03_17 and smile03_16 from
     * the same prefix, but none of the twelve listed here.
     */
    private StickerPack createCuteBearPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();
        stickerItemFilenames.add(createStickerItem("smile03_14"));
        stickerItemFilenames.add(createStickerItem("smile03_2"));
        stickerItemFilenames.add(createStickerItem("smile03_3"));
        stickerItemFilenames.add(createStickerItem("smile03_7"));
        stickerItemFilenames.add(createStickerItem("smile03_1"));
        stickerItemFilenames.add(createStickerItem("smile03_19"));
        stickerItemFilenames.add(createStickerItem("smile03_18"));
        stickerItemFilenames.add(createStickerItem("smile03_26"));
        stickerItemFilenames.add(createStickerItem("smile03_6"));
        stickerItemFilenames.add(createStickerItem("smile03_25"));
        stickerItemFilenames.add(createStickerItem("smile03_24"));
        stickerItemFilenames.add(createStickerItem("smile03_15"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Its names are brgs_1.gif to brgs_10.gif, with brgs_5.gif moved to the front. It is passed
     * animated true. brgs_2.gif and brgs_3.gif also appear in the Blow Kiss pack.
     */
    private StickerPack createMariPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("brgs_5.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_1.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_2.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_3.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_4.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_6.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_7.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_8.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_9.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_10.gif"));

        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Previews run father01_1 to father01_12 in ascending order. The pack's name comes from
     * getString in populatePacks, so onPostExecute compares a loaded title against the resolved
     * resource text, not a literal.
     */
    private StickerPack createFatherDayPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("father01_1"));
        stickerItemFilenames.add(createStickerItem("father01_2"));
        stickerItemFilenames.add(createStickerItem("father01_3"));
        stickerItemFilenames.add(createStickerItem("father01_4"));
        stickerItemFilenames.add(createStickerItem("father01_5"));
        stickerItemFilenames.add(createStickerItem("father01_6"));
        stickerItemFilenames.add(createStickerItem("father01_7"));
        stickerItemFilenames.add(createStickerItem("father01_8"));
        stickerItemFilenames.add(createStickerItem("father01_9"));
        stickerItemFilenames.add(createStickerItem("father01_10"));
        stickerItemFilenames.add(createStickerItem("father01_11"));
        stickerItemFilenames.add(createStickerItem("father01_12"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    private void populatePacks() {
        stickerPacks = new ArrayList<>();
        // The name is R.string.greet_i_love_you resolved through getString, so matching in
        // onPostExecute depends on the text for the current configuration.
        this.stickerPacks.add(createILoveYouPack(getString(R.string.greet_i_love_you), true));
        this.stickerPacks.add(createWePack("We", false));
        // Three entries share the name Kiss: this one, the one from createKissPack and the one
        // from createKissAltPack. onPostExecute matches by name, so a loaded pack titled Kiss
        // writes its icon onto all three rows.
        this.stickerPacks.add(createKissClassicPack("Kiss", true));
        this.stickerPacks.add(createSmilePack("Smile", false));
        // The second name taken from a string resource. Like the first, whether a loaded pack
        // matches it depends on the resolved text.
        this.stickerPacks.add(createFatherDayPack(getString(R.string.greet_happy_father_day), false));
        this.stickerPacks.add(createKissPack("Kiss", false));
        this.stickerPacks.add(createRosePack("Rose", false));
        this.stickerPacks.add(createMorningPack("Morning", false));
        this.stickerPacks.add(createCuteBearPack("Cute Bear", false));
        this.stickerPacks.add(createMariPack("Mari", true));
        this.stickerPacks.add(createSunsetLoversPack("Sunset Lovers", false));
        this.stickerPacks.add(createFunnyPack("Funny", false));
        this.stickerPacks.add(createCatLovePack("Cat love", false));
        this.stickerPacks.add(createWhatsUpPack("What's up?", false));
        this.stickerPacks.add(createRomanticPack("Romantic", false));
        this.stickerPacks.add(createForeverPack("Forever", true));
        this.stickerPacks.add(createKissAltPack("Kiss", false));
        this.stickerPacks.add(createBirthdayPack("Happy Birthday", false));
        this.stickerPacks.add(createGoodMorningPack("Good morning", false));
        this.stickerPacks.add(createHiPack("Hi", false));
        this.stickerPacks.add(createBlowKissPack("Blow Kiss", true));
        this.stickerPacks.add(createBeautifulHeartPack("Beautiful Heart", false));
        this.stickerPacks.add(createCutePack("Cute", false));
        this.stickerPacks.add(createLovebirdsPack("Lovebirds", false));
        this.stickerPacks.add(createLotsOfLovePack("Lots of love", false));
        this.stickerPacks.add(createHappyPack("Happy!", false));
        this.stickerPacks.add(createThinkingOfYouPack("Thinking of you", true));
        this.stickerPacks.add(createYellowSmilePack("Yellow Smile", false));
        this.stickerPacks.add(createILovePack("I Love", false));
        this.stickerPacks.add(createFunnyLovePack("Funny love", false));
        this.stickerPacks.add(createCoffeePack("Coffee", false));
        this.stickerPacks.add(createWarmWishesPack("Warm wishes", true));
        this.stickerPacks.add(createYouLovePack("You love", false));
        this.stickerPacks.add(createFlowersPack("Flowers", false));
    }

    /**
     * Plain factory with no arguments bundle. Everything the fragment shows is built later in
     * onViewCreated and onStart.
     */
    public static StickerPackListFragment newInstance() {
        return new StickerPackListFragment();
    }

    // Fits as many previews into a row as its width allows (one to five) and spreads the rest as padding.
    private void updateColumnCount() {
        // Pixel size of one preview, read from a dimension resource on every layout pass. The
        // division below uses it as a divisor, so a zero size would throw ArithmeticException.
        int previewImageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // Only the first visible row is measured, and its result is applied through the adapter to
        // every row. With nothing laid out, LinearLayoutManager reports RecyclerView.NO_POSITION
        // here.
        int firstVisibleItemPosition = this.layoutManager.findFirstVisibleItemPosition();
        StickerPackViewHolder firstVisibleViewHolder = (StickerPackViewHolder) this.recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        // When no view holder is found for that position, as when no row is laid out yet, the
        // previous spec stays in the adapter until a later layout pass finds one.
        if (firstVisibleViewHolder != null) {
            int widthOfImageRow = firstVisibleViewHolder.imageListLayout.getMeasuredWidth();
            // Examples with 96 px previews: a 250 px row gives 250 / 96 = 2 columns. A 1000 px row
            // gives 10, which is clamped to 5. A 50 px row gives 0, which is raised to 1.
            int max = Math.min(5, Math.max(widthOfImageRow / previewImageSize, 1));
            // The leftover width is shared among the max - 1 gaps between previews (one preview
            // has none), and integer division drops the remainder. For a 510 px row with five 96 px
            // previews: (510 - 480) / 4 = 7. For a 700 px row: (700 - 480) / 4 = 55.
            int extraPadding = (widthOfImageRow - (previewImageSize * max)) / Math.max(max - 1, 1);
            // Both values go to the adapter together. Because this runs on every global layout,
            // the call repeats even when the row width has not changed since the last pass.
            this.adapter.setImageRowSpec(max, extraPadding);
        }
    }

    /**
     * Builds a new adapter over the given list and attaches it to recyclerView, together with a
     * layout manager and a divider. onViewCreated calls it once per view, right after
     * populatePacks, so the list passed in is the freshly built stickerPacks.
     */
    private void setupRecyclerView(List<StickerPack> list) {
        this.adapter = new StickerPackAdapter(getContext(), list, this.packClickListener);
        this.recyclerView.setAdapter(this.adapter);
        this.layoutManager = new LinearLayoutManager(getContext());
        this.layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The divider takes the manager's vertical orientation, so it draws horizontal lines
        // between pack rows. recyclerView's own context is used so the divider takes its theme
        // from the list view.
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.recyclerView.getContext(), layoutManager.getOrientation()));
        this.recyclerView.setLayoutManager(this.layoutManager);
        // This runs on every global layout of the view tree until onDestroyView removes it, so
        // the column count follows width changes. It is registered after layoutManager and adapter
        // are assigned because updateColumnCount reads both.
        this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this.columnCountListener);
    }

    /**
     * Pairs the drawable id that StickerShare.getDrawableId returns for the name with the name
     * itself. Names are passed exactly as written, with or without the .gif suffix. It needs
     * getContext, which is available because every create method runs from populatePacks inside
     * onViewCreated.
     */
    private PreviewItem createStickerItem(String name) {
        return new PreviewItem(StickerShare.getDrawableId(getContext(), name), name);
    }

    /**
     * Passed animated true, and every name ends in .gif. smile10_4.gif here is also in Blow Kiss
     * and in the Kiss pack from createKissClassicPack, and smile001_4, smile001_10 and smile001_11
     * are in that Kiss pack as well.
     */
    private StickerPack createILoveYouPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();
        stickerItemFilenames.add(createStickerItem("smile001_1.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_2.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_4.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_6.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_7.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_9.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_10.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_11.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_12.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_16.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_4.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_15.gif"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * All smile09 names. smile09_1 to smile09_4 and smile09_8 also appear in the We pack, which
     * lists them in a different order.
     */
    private StickerPack createSunsetLoversPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile09_1"));
        stickerItemFilenames.add(createStickerItem("smile09_2"));
        stickerItemFilenames.add(createStickerItem("smile09_3"));
        stickerItemFilenames.add(createStickerItem("smile09_4"));
        stickerItemFilenames.add(createStickerItem("smile09_8"));
        stickerItemFilenames.add(createStickerItem("smile09_9"));
        stickerItemFilenames.add(createStickerItem("smile09_10"));
        stickerItemFilenames.add(createStickerItem("smile09_13"));
        stickerItemFilenames.add(createStickerItem("smile09_26"));
        stickerItemFilenames.add(createStickerItem("smile09_27"));
        stickerItemFilenames.add(createStickerItem("smile09_28"));
        stickerItemFilenames.add(createStickerItem("smile09_29"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Passed animated false even though every name ends in .gif, so the flag and the name suffix
     * are set independently of each other. smile001_8.gif is also in Blow Kiss and in the Kiss
     * pack from createKissClassicPack.
     */
    private StickerPack createFunnyPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();
        stickerItemFilenames.add(createStickerItem("smile001_8.gif"));
        stickerItemFilenames.add(createStickerItem("smile08_17.gif"));
        stickerItemFilenames.add(createStickerItem("smile08_1.gif"));
        stickerItemFilenames.add(createStickerItem("smile08_4.gif"));
        stickerItemFilenames.add(createStickerItem("smile06_32.gif"));
        stickerItemFilenames.add(createStickerItem("smile05_23.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_15.gif"));
        stickerItemFilenames.add(createStickerItem("smile05_28.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_17.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_30.gif"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Uses lovean_ho2 names only, ordered 2, 1, 3 to 9, then 12, 16 and 11. This is the thirteenth
     * pack added, under the name Cat love.
     */
    private StickerPack createCatLovePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("lovean_ho2_2"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_1"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_3"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_4"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_5"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_6"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_7"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_8"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_9"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_12"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_16"));
        stickerItemFilenames.add(createStickerItem("lovean_ho2_11"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * smile06_18 is added twice, in eighth and eleventh place. The list keeps both entries, so the
     * pack holds twelve previews built from eleven distinct names.
     */
    private StickerPack createWhatsUpPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile06_24"));
        stickerItemFilenames.add(createStickerItem("smile06_1"));
        stickerItemFilenames.add(createStickerItem("smile06_9"));
        stickerItemFilenames.add(createStickerItem("smile06_2"));
        stickerItemFilenames.add(createStickerItem("smile06_22"));
        stickerItemFilenames.add(createStickerItem("smile06_17"));
        stickerItemFilenames.add(createStickerItem("smile06_37"));
        stickerItemFilenames.add(createStickerItem("smile06_18"));
        stickerItemFilenames.add(createStickerItem("smile06_36"));
        stickerItemFilenames.add(createStickerItem("smile06_34"));
        stickerItemFilenames.add(createStickerItem("smile06_18"));
        stickerItemFilenames.add(createStickerItem("smile06_29"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * All smile07 names. smile07_14 is shared with the Kiss pack from createKissAltPack, and
     * smile07_1, smile07_16 and smile07_19 with the Kiss pack from createKissPack.
     */
    private StickerPack createRomanticPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile07_2"));
        stickerItemFilenames.add(createStickerItem("smile07_1"));
        stickerItemFilenames.add(createStickerItem("smile07_18"));
        stickerItemFilenames.add(createStickerItem("smile07_19"));
        stickerItemFilenames.add(createStickerItem("smile07_9"));
        stickerItemFilenames.add(createStickerItem("smile07_10"));
        stickerItemFilenames.add(createStickerItem("smile07_17"));
        stickerItemFilenames.add(createStickerItem("smile07_14"));
        stickerItemFilenames.add(createStickerItem("smile07_11"));
        stickerItemFilenames.add(createStickerItem("smile07_5"));
        stickerItemFilenames.add(createStickerItem("smile07_13"));
        stickerItemFilenames.add(createStickerItem("smile07_16"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Passed animated true, with all names ending in .gif. smile10_5.gif and smile10_7.gif also
     * appear in Blow Kiss and in the Kiss pack from createKissClassicPack.
     */
    private StickerPack createForeverPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile10_5.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_6.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_7.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_9.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_8.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_10.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_11.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_12.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_18.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_22.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_29.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_31.gif"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Added seventeenth, under the same Kiss name as two other packs. It mixes smile01, smile04,
     * smile07 and smile09 names, none with a .gif suffix.
     */
    private StickerPack createKissAltPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile04_21"));
        stickerItemFilenames.add(createStickerItem("smile07_15"));
        stickerItemFilenames.add(createStickerItem("smile07_14"));
        stickerItemFilenames.add(createStickerItem("smile01_28"));
        stickerItemFilenames.add(createStickerItem("smile09_11"));
        stickerItemFilenames.add(createStickerItem("smile01_78"));
        stickerItemFilenames.add(createStickerItem("smile07_12"));
        stickerItemFilenames.add(createStickerItem("smile09_12"));
        stickerItemFilenames.add(createStickerItem("smile07_3"));
        stickerItemFilenames.add(createStickerItem("smile07_20"));
        stickerItemFilenames.add(createStickerItem("smile07_30"));
        stickerItemFilenames.add(createStickerItem("smile07_4"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * smile08_5 to smile08_16, twelve consecutive names in ascending order, under the name Happy
     * Birthday.
     */
    private StickerPack createBirthdayPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile08_5"));
        stickerItemFilenames.add(createStickerItem("smile08_6"));
        stickerItemFilenames.add(createStickerItem("smile08_7"));
        stickerItemFilenames.add(createStickerItem("smile08_8"));
        stickerItemFilenames.add(createStickerItem("smile08_9"));
        stickerItemFilenames.add(createStickerItem("smile08_10"));
        stickerItemFilenames.add(createStickerItem("smile08_11"));
        stickerItemFilenames.add(createStickerItem("smile08_12"));
        stickerItemFilenames.add(createStickerItem("smile08_13"));
        stickerItemFilenames.add(createStickerItem("smile08_14"));
        stickerItemFilenames.add(createStickerItem("smile08_15"));
        stickerItemFilenames.add(createStickerItem("smile08_16"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * smile05_10 to smile05_20 in order, then smile05_30. The Hi pack picks up at smile05_31.
     */
    private StickerPack createGoodMorningPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile05_10"));
        stickerItemFilenames.add(createStickerItem("smile05_11"));
        stickerItemFilenames.add(createStickerItem("smile05_12"));
        stickerItemFilenames.add(createStickerItem("smile05_13"));
        stickerItemFilenames.add(createStickerItem("smile05_14"));
        stickerItemFilenames.add(createStickerItem("smile05_15"));
        stickerItemFilenames.add(createStickerItem("smile05_16"));
        stickerItemFilenames.add(createStickerItem("smile05_17"));
        stickerItemFilenames.add(createStickerItem("smile05_18"));
        stickerItemFilenames.add(createStickerItem("smile05_19"));
        stickerItemFilenames.add(createStickerItem("smile05_20"));
        stickerItemFilenames.add(createStickerItem("smile05_30"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Twelve consecutive names, smile05_31 to smile05_42, so this pack and Good morning share no
     * preview.
     */
    private StickerPack createHiPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile05_31"));
        stickerItemFilenames.add(createStickerItem("smile05_32"));
        stickerItemFilenames.add(createStickerItem("smile05_33"));
        stickerItemFilenames.add(createStickerItem("smile05_34"));
        stickerItemFilenames.add(createStickerItem("smile05_35"));
        stickerItemFilenames.add(createStickerItem("smile05_36"));
        stickerItemFilenames.add(createStickerItem("smile05_37"));
        stickerItemFilenames.add(createStickerItem("smile05_38"));
        stickerItemFilenames.add(createStickerItem("smile05_39"));
        stickerItemFilenames.add(createStickerItem("smile05_40"));
        stickerItemFilenames.add(createStickerItem("smile05_41"));
        stickerItemFilenames.add(createStickerItem("smile05_42"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    private StickerPack createWePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile09_2"));
        stickerItemFilenames.add(createStickerItem("smile09_23"));
        stickerItemFilenames.add(createStickerItem("smile09_8"));
        stickerItemFilenames.add(createStickerItem("smile09_34"));
        stickerItemFilenames.add(createStickerItem("smile01_35"));
        stickerItemFilenames.add(createStickerItem("smile12_16"));
        stickerItemFilenames.add(createStickerItem("smile09_24"));
        stickerItemFilenames.add(createStickerItem("smile09_1"));
        stickerItemFilenames.add(createStickerItem("smile09_4"));
        stickerItemFilenames.add(createStickerItem("smile09_3"));
        stickerItemFilenames.add(createStickerItem("smile01_6"));
        stickerItemFilenames.add(createStickerItem("smile01_9"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Every name ends in .gif, which fits the true flag populatePacks passes. Most names are also
     * used in Kiss from createKissClassicPack, and brgs_2.gif and brgs_3.gif come from Mari's
     * list.
     */
    private StickerPack createBlowKissPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile10_2.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_25.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_26.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_27.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_3.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_4.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_5.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_2.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_3.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_8.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_17.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_7.gif"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * smile04 names only, listed out of numeric order, under the name Beautiful Heart.
     */
    private StickerPack createBeautifulHeartPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile04_11"));
        stickerItemFilenames.add(createStickerItem("smile04_4"));
        stickerItemFilenames.add(createStickerItem("smile04_15"));
        stickerItemFilenames.add(createStickerItem("smile04_26"));
        stickerItemFilenames.add(createStickerItem("smile04_16"));
        stickerItemFilenames.add(createStickerItem("smile04_25"));
        stickerItemFilenames.add(createStickerItem("smile04_35"));
        stickerItemFilenames.add(createStickerItem("smile04_2"));
        stickerItemFilenames.add(createStickerItem("smile04_10"));
        stickerItemFilenames.add(createStickerItem("smile04_22"));
        stickerItemFilenames.add(createStickerItem("smile04_34"));
        stickerItemFilenames.add(createStickerItem("smile04_32"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * alove_1 to alove_12 in ascending order. No other pack uses the alove prefix.
     */
    private StickerPack createCutePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("alove_1"));
        stickerItemFilenames.add(createStickerItem("alove_2"));
        stickerItemFilenames.add(createStickerItem("alove_3"));
        stickerItemFilenames.add(createStickerItem("alove_4"));
        stickerItemFilenames.add(createStickerItem("alove_5"));
        stickerItemFilenames.add(createStickerItem("alove_6"));
        stickerItemFilenames.add(createStickerItem("alove_7"));
        stickerItemFilenames.add(createStickerItem("alove_8"));
        stickerItemFilenames.add(createStickerItem("alove_9"));
        stickerItemFilenames.add(createStickerItem("alove_10"));
        stickerItemFilenames.add(createStickerItem("alove_11"));
        stickerItemFilenames.add(createStickerItem("alove_12"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Mixes smile09, smile03, smile04 and smile01 names, and opens with smile09_14 to smile09_20
     * out of order.
     */
    private StickerPack createLovebirdsPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile09_18"));
        stickerItemFilenames.add(createStickerItem("smile09_17"));
        stickerItemFilenames.add(createStickerItem("smile09_19"));
        stickerItemFilenames.add(createStickerItem("smile09_20"));
        stickerItemFilenames.add(createStickerItem("smile09_14"));
        stickerItemFilenames.add(createStickerItem("smile09_15"));
        stickerItemFilenames.add(createStickerItem("smile03_27"));
        stickerItemFilenames.add(createStickerItem("smile04_31"));
        stickerItemFilenames.add(createStickerItem("smile03_17"));
        stickerItemFilenames.add(createStickerItem("smile03_16"));
        stickerItemFilenames.add(createStickerItem("smile01_58"));
        stickerItemFilenames.add(createStickerItem("smile01_43"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Mostly smile01 names, with smile09_31 to smile09_33 and a final smile07_25.
     */
    private StickerPack createLotsOfLovePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile09_33"));
        stickerItemFilenames.add(createStickerItem("smile01_8"));
        stickerItemFilenames.add(createStickerItem("smile09_31"));
        stickerItemFilenames.add(createStickerItem("smile09_32"));
        stickerItemFilenames.add(createStickerItem("smile01_11"));
        stickerItemFilenames.add(createStickerItem("smile01_69"));
        stickerItemFilenames.add(createStickerItem("smile01_29"));
        stickerItemFilenames.add(createStickerItem("smile01_45"));
        stickerItemFilenames.add(createStickerItem("smile01_30"));
        stickerItemFilenames.add(createStickerItem("smile01_34"));
        stickerItemFilenames.add(createStickerItem("smile01_105"));
        stickerItemFilenames.add(createStickerItem("smile07_25"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Mostly smile06 names, plus smile05_43, smile05_51 and smile12_3.
     */
    private StickerPack createHappyPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile05_43"));
        stickerItemFilenames.add(createStickerItem("smile06_10"));
        stickerItemFilenames.add(createStickerItem("smile06_19"));
        stickerItemFilenames.add(createStickerItem("smile06_25"));
        stickerItemFilenames.add(createStickerItem("smile06_11"));
        stickerItemFilenames.add(createStickerItem("smile06_21"));
        stickerItemFilenames.add(createStickerItem("smile05_51"));
        stickerItemFilenames.add(createStickerItem("smile06_40"));
        stickerItemFilenames.add(createStickerItem("smile06_35"));
        stickerItemFilenames.add(createStickerItem("smile06_39"));
        stickerItemFilenames.add(createStickerItem("smile06_38"));
        stickerItemFilenames.add(createStickerItem("smile12_3"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Passed true, and every name ends in .gif. The names are drawn from five prefixes: smile001,
     * smile05, smile06, smile09 and smile10.
     */
    private StickerPack createThinkingOfYouPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile001_3.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_5.gif"));
        stickerItemFilenames.add(createStickerItem("smile06_13.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_14.gif"));
        stickerItemFilenames.add(createStickerItem("smile05_24.gif"));
        stickerItemFilenames.add(createStickerItem("smile09_7.gif"));
        stickerItemFilenames.add(createStickerItem("smile09_6.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_16.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_19.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_20.gif"));
        stickerItemFilenames.add(createStickerItem("smile06_14.gif"));
        stickerItemFilenames.add(createStickerItem("smile06_15.gif"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * smile13_1 to smile13_11 in order, then smile13_14, so smile13_12 and smile13_13 are not
     * used.
     */
    private StickerPack createYellowSmilePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile13_1"));
        stickerItemFilenames.add(createStickerItem("smile13_2"));
        stickerItemFilenames.add(createStickerItem("smile13_3"));
        stickerItemFilenames.add(createStickerItem("smile13_4"));
        stickerItemFilenames.add(createStickerItem("smile13_5"));
        stickerItemFilenames.add(createStickerItem("smile13_6"));
        stickerItemFilenames.add(createStickerItem("smile13_7"));
        stickerItemFilenames.add(createStickerItem("smile13_8"));
        stickerItemFilenames.add(createStickerItem("smile13_9"));
        stickerItemFilenames.add(createStickerItem("smile13_10"));
        stickerItemFilenames.add(createStickerItem("smile13_11"));
        stickerItemFilenames.add(createStickerItem("smile13_14"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * smile06_8 here is also in the Funny love pack. The other names come mainly from smile01,
     * plus smile08_18.
     */
    private StickerPack createILovePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile01_41"));
        stickerItemFilenames.add(createStickerItem("smile01_20"));
        stickerItemFilenames.add(createStickerItem("smile01_51"));
        stickerItemFilenames.add(createStickerItem("smile06_8"));
        stickerItemFilenames.add(createStickerItem("smile01_38"));
        stickerItemFilenames.add(createStickerItem("smile01_19"));
        stickerItemFilenames.add(createStickerItem("smile01_39"));
        stickerItemFilenames.add(createStickerItem("smile01_40"));
        stickerItemFilenames.add(createStickerItem("smile08_18"));
        stickerItemFilenames.add(createStickerItem("smile01_90"));
        stickerItemFilenames.add(createStickerItem("smile01_60"));
        stickerItemFilenames.add(createStickerItem("smile01_33"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Mixes smile07, smile05 and smile06 names. It is added thirtieth, under the name Funny love.
     */
    private StickerPack createFunnyLovePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile07_6"));
        stickerItemFilenames.add(createStickerItem("smile07_7"));
        stickerItemFilenames.add(createStickerItem("smile07_8"));
        stickerItemFilenames.add(createStickerItem("smile05_50"));
        stickerItemFilenames.add(createStickerItem("smile05_49"));
        stickerItemFilenames.add(createStickerItem("smile06_12"));
        stickerItemFilenames.add(createStickerItem("smile06_8"));
        stickerItemFilenames.add(createStickerItem("smile07_24"));
        stickerItemFilenames.add(createStickerItem("smile07_26"));
        stickerItemFilenames.add(createStickerItem("smile07_28"));
        stickerItemFilenames.add(createStickerItem("smile07_29"));
        stickerItemFilenames.add(createStickerItem("smile07_22"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    private StickerPack createKissClassicPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile001_13.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_11.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_10.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_2.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_3.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_4.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_8.gif"));
        stickerItemFilenames.add(createStickerItem("smile001_4.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_25.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_5.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_26.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_7.gif"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * smile15_9 to smile15_20 in ascending order, continuing the prefix that the Smile pack uses
     * for its first seven previews.
     */
    private StickerPack createCoffeePack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile15_9"));
        stickerItemFilenames.add(createStickerItem("smile15_10"));
        stickerItemFilenames.add(createStickerItem("smile15_11"));
        stickerItemFilenames.add(createStickerItem("smile15_12"));
        stickerItemFilenames.add(createStickerItem("smile15_13"));
        stickerItemFilenames.add(createStickerItem("smile15_14"));
        stickerItemFilenames.add(createStickerItem("smile15_15"));
        stickerItemFilenames.add(createStickerItem("smile15_16"));
        stickerItemFilenames.add(createStickerItem("smile15_17"));
        stickerItemFilenames.add(createStickerItem("smile15_18"));
        stickerItemFilenames.add(createStickerItem("smile15_19"));
        stickerItemFilenames.add(createStickerItem("smile15_20"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    /**
     * Passed true, with all names ending in .gif. brgs_11.gif appears only here, while Mari uses
     * brgs_1.gif to brgs_10.gif.
     */
    private StickerPack createWarmWishesPack(String name, boolean isAnimated) {
        StickerPack pack = new StickerPack();
        pack.name = name;
        pack.animated = isAnimated;
        ArrayList<PreviewItem> stickerItemFilenames = new ArrayList<PreviewItem>();

        stickerItemFilenames.add(createStickerItem("smile05_21.gif"));
        stickerItemFilenames.add(createStickerItem("smile02_3.gif"));
        stickerItemFilenames.add(createStickerItem("brgs_11.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_28.gif"));
        stickerItemFilenames.add(createStickerItem("smile08_2.gif"));
        stickerItemFilenames.add(createStickerItem("smile08_3.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_13.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_40.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_34.gif"));
        stickerItemFilenames.add(createStickerItem("smile05_25.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_38.gif"));
        stickerItemFilenames.add(createStickerItem("smile10_23.gif"));
        pack.setStickers(stickerItemFilenames);
        return pack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment adds the returned view to container
        // itself. onViewCreated then looks up the list inside this root.
        return inflater.inflate(R.layout.fb_activity_sticker_pack_list, container, false);
    }

    /**
     * Public, so callers outside the lifecycle can restart the load. A running task is cancelled
     * with interruption allowed before the new one replaces it. A task cancelled before it
     * finishes gets onCancelled instead of onPostExecute, so only the newest load writes icons.
     */
    public void startLoadingPacks() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = new LoadStickerPacksTask();
        // Each AsyncTask instance can run only once, which is why a new task is built on every
        // call. execute must be called from the main thread, as onStart does.
        this.loadTask.execute(new Void[0]);
    }

    /**
     * onStart follows onViewCreated in the fragment lifecycle, so stickerPacks and adapter
     * normally exist by the time this load posts its result.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A fresh load starts every time onStart runs, after the superclass call, so icons are copied
        // again on each run.
        startLoadingPacks();
    }

    /**
     * Cancelling here stops a load that outlives the visible fragment from posting icons after
     * stop. Clearing the field means the next startLoadingPacks has nothing to cancel.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
    }

    /**
     * Order matters. recyclerView must be found before setupRecyclerView uses it, and
     * populatePacks must fill stickerPacks before that list is passed in.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.recyclerView = view.findViewById(R.id.sticker_pack_list);
        populatePacks();
        setupRecyclerView(this.stickerPacks);
    }

    @Override
    public void onDestroyView() {
        // The list is already off the window here, so the window's own tree, which took the
        // listener when the list was attached, is the one to remove it from.
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.columnCountListener);
        super.onDestroyView();
    }

    /**
     * An inner, non-static class, so its callbacks read stickerPacks, adapter and getContext of
     * the enclosing fragment. The list that doInBackground returns arrives as the parameter of
     * onPostExecute on the main thread.
     */
    class LoadStickerPacksTask extends AsyncTask<Void, List<com.renrevan.love.activities.stickerprovider.StickerPack>, List<com.renrevan.love.activities.stickerprovider.StickerPack>> {

        @Override
        public List<com.renrevan.love.activities.stickerprovider.StickerPack> doInBackground(Void... voids) {
            // This runs off the main thread. The packs handed to the listener get their versions
            // updated, and onPostExecute receives the list that loadAll returns.
            return StickerPackLoader.loadAll(StickerPackListFragment.this.getContext(), new StickerPackLoader.LoadListener() {
                @Override
                public void onLoaded(List<com.renrevan.love.activities.stickerprovider.StickerPack> loadedPacks) {
                    // Any exception from updateVersions is printed and swallowed, so the load still
                    // returns its result.
                    try {
                        updateVersions(loadedPacks);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Walks the loaded list by index, and an empty list does nothing. Inside this inner class,
         * getContext resolves to the enclosing fragment's method, so both calls below use the same
         * context.
         */
        public void updateVersions(List<com.renrevan.love.activities.stickerprovider.StickerPack> loadedPacks) {
            for (int i = 0; i < loadedPacks.size(); i++) {
                com.renrevan.love.activities.stickerprovider.StickerPack pack = loadedPacks.get(i);
                // Only packs for which getStoredId returns non-null get a version update here and
                // a provider URI icon in onPostExecute. All other packs pass through unchanged.
                if (pack.getStoredId(StickerPackListFragment.this.getContext()) != null) {
                    pack.updateVersion(getContext());
                }
            }
        }

        // Copies the icon of each loaded pack onto the listed packs with the same name.
        @Override
        public void onPostExecute(List<com.renrevan.love.activities.stickerprovider.StickerPack> loadedPacks) {
            // A null or empty list skips the whole pass, including the adapter refresh, so no icon
            // is lost. The loaded packs simply go unused.
            if (stickerPacks != null && stickerPacks.size() != 0) {
                // Cost is loaded packs times listed packs, because each loaded pack scans the
                // whole list. For example, 5 loaded packs against the 34 listed make 170 name
                // comparisons.
                for (int i = 0; i < loadedPacks.size(); i++) {
                    com.renrevan.love.activities.stickerprovider.StickerPack pack = loadedPacks.get(i);
                    // The icon is a content URI built from the stored pack id and this fixed
                    // authority string, or null for a pack that updateVersions skipped.
                    String storedId = pack.getStoredId(getContext());
                    Uri icon = storedId == null ? null : ContentProviderUtils.buildProviderUri(getContext(), storedId, "com.renrevan.happylove.spnewprovider");
                    // The inner loop does not stop at the first match, so every listed pack with
                    // that name is updated. If two loaded packs share a title, the later one in
                    // loadedPacks has the final say.
                    for (int j = 0; j < stickerPacks.size(); j++) {
                        StickerPack listedPack = stickerPacks.get(j);
                        // The comparison is exact and case-sensitive. A loaded title of Cat Love
                        // would not match the listed name Cat love, and that row would keep its
                        // icon.
                        if (listedPack.name.equals(pack.title)) {
                            // The icon is assigned without a check. A loaded pack that
                            // updateVersions skipped still overwrites the listed pack's icon with
                            // null.
                            listedPack.trayImage = icon;
                        }
                    }
                }

                // The adapter receives the same list object whose entries were just edited, so
                // rows redraw with the new icons.
                StickerPackAdapter stickerPackAdapter = adapter;
                if (stickerPackAdapter != null) {
                    stickerPackAdapter.updatePacks(stickerPacks);
                }
            }
        }
    }
}
