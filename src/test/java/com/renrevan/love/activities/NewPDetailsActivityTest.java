/*
 * Opens NewPDetailsActivity for a given pack type and index, as InitActivity's intents do. It
 * checks the sticker grid and pager dialog, the add-to-WhatsApp flow and the rating prompt.
 * WhatsAppStandIn is installed before each test. The add test copies a pack into the cache,
 * answers the resulting ENABLE_STICKER_PACK request through WhatsAppStandIn.answer, and reads the
 * copy back through the content provider.
 */
package com.renrevan.love.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;
import com.whatsapp.WhatsAppStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPDetailsActivityTest {

    @Before
    public void installWhatsApp() {
        WhatsAppStandIn.install();
    }

    /**
     * Type 0 is a gif pack and type 1 a sticker pack, with the index counting packs within that
     * type.
     */
    private static NewPDetailsActivity open(int type, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPDetailsActivity.class)
                .putExtra("init_select_type", type).putExtra("init_select_index", index);
        return Robolectric.buildActivity(NewPDetailsActivity.class, intent).setup().get();
    }

    /**
     * Waits up to 400 rounds of idle plus 25 ms sleep, about ten seconds. Unlike a plain wait, it
     * fails the test if the condition never holds.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void showsThePackInThreeColumnsAndATapOpensThePager() {
        NewPDetailsActivity activity = open(1, 0);
        RecyclerView list = activity.findViewById(R.id.sticker_list);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Position 4 is in the second row of the three-column grid. Its preview opens
        // StickerPackDetailDialog under the tag preview_dialog.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.sticker_preview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("preview_dialog") instanceof StickerPackDetailDialog);
    }

    @Test
    public void addCopiesThePackSendsItToWhatsAppAndShowsItAdded() throws Exception {
        NewPDetailsActivity activity = open(0, 1);
        View add = activity.findViewById(R.id.add_to_whatsapp_button);
        // The add button appears only after the pack's added state is known.
        waitFor(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();
        add.performClick(); // a second tap while copying
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Gives a copy started by the second tap time to show up before the Stickers/2 check.
        Thread.sleep(500);
        // The second tap must not start another copy in a Stickers/2 folder.
        assertFalse(new File(activity.getCacheDir(), "Stickers/2").exists());

        File dir = new File(activity.getCacheDir(), "Stickers/1");
        // The copied pack folder holds 19 entries, and reading it back gives the title "Heart
        // GIFs".
        assertEquals(19, dir.list().length);
        com.renrevan.love.activities.stickerprovider.StickerPack copy = new com.renrevan.love.activities.stickerprovider.StickerPack(dir);
        assertEquals("Heart GIFs", copy.title);
        ShadowActivity.IntentForResult sent = shadowOf(activity).peekNextStartedActivityForResult();
        // The request goes out for a result with request code 200 and carries the pack's id, name
        // and provider authority.
        assertEquals(200, sent.requestCode);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", sent.intent.getAction());
        assertEquals(copy.getOrCreateId(activity), sent.intent.getStringExtra("sticker_pack_id"));
        assertEquals("Heart GIFs", sent.intent.getStringExtra("sticker_pack_name"));
        assertEquals("com.renrevan.happylove.spnewprovider", sent.intent.getStringExtra("sticker_pack_authority"));

        // A RESULT_OK answer makes the activity show already_added_text and hide the add button.
        assertEquals(Activity.RESULT_OK, WhatsAppStandIn.answer(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.already_added_text).getVisibility());
        assertEquals(View.GONE, add.getVisibility());
        // The pack's GIFs have one frame each: WhatsApp reads a still pack of their own stickers.
        Uri base = Uri.parse("content://com.renrevan.happylove.spnewprovider/");
        String id = copy.getOrCreateId(activity), uuid;
        // The provider serves metadata, sticker rows and sticker files under paths keyed by the
        // pack id. The first column of a stickers row is the id used in the asset path.
        try (Cursor c = activity.getContentResolver().query(Uri.withAppendedPath(base, "metadata/" + id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(c.getColumnIndexOrThrow("animated_sticker_pack")));
        }
        try (Cursor c = activity.getContentResolver().query(Uri.withAppendedPath(base, "stickers/" + id), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            uuid = c.getString(0);
        }
        byte[] sticker;
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.withAppendedPath(base, "stickers_asset/" + id + "/" + uuid))) {
            sticker = in.readAllBytes();
        }
        // The served sticker is 512 pixels wide and differs from the bundled static.webp, so it is
        // the pack's own image.
        assertEquals(512, BitmapFactory.decodeByteArray(sticker, 0, sticker.length).getWidth());
        try (InputStream in = activity.getAssets().open("static.webp")) {
            assertFalse(Arrays.equals(in.readAllBytes(), sticker));
        }

        // A fresh activity for the same pack finds it already added and hides the add button.
        NewPDetailsActivity again = open(0, 1);
        waitFor(() -> again.findViewById(R.id.already_added_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.add_to_whatsapp_button).getVisibility());
    }

    @Test
    public void asksForARatingOnResumeUntilRated() {
        // No rating dialog appears until StickerShare records the app as used.
        assertNull(open(1, 1).getSupportFragmentManager().findFragmentByTag("tAg"));
        StickerShare.setUsed(RuntimeEnvironment.getApplication(), true);
        NewPDetailsActivity activity = open(1, 1);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tAg");
        // Tapping kt and then h9 marks the app as rated and opens this app's store page.
        dialog.getView().findViewById(R.id.kt).performClick();
        dialog.getView().findViewById(R.id.h9).performClick();
        assertTrue(StickerShare.isRated(activity));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.renrevan.happylove", store.getDataString());
    }
}
