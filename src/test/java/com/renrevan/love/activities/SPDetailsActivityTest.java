/*
 * Robolectric tests for the sticker-pack details screen, reached the way a user reaches it: openWe
 * starts the pack list, taps its second row and builds SPDetailsActivity from the intent that row
 * fired. One test checks the grid, the preview pager and the pager's share button. The other
 * installs WhatsAppStandIn before the screen opens, taps add twice and follows the copy into
 * cacheDir/Stickers. It then checks the for-result intent with request code 200 and the screen's
 * state after WhatsAppStandIn answers.
 */
package com.renrevan.love.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.FileProviderRoots;
import com.renrevan.happylove.R;
import com.renrevan.love.activities.sticker.StickerPack;
import com.whatsapp.WhatsAppStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

/** Native graphics: adding reaches the app's native WebP encoder through the provider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SPDetailsActivityTest {

    /** Opens the details of the "We" pack (row 1) the way its list row does. */
    private static SPDetailsActivity openWe() throws Exception {
        FileProviderRoots.forget();
        SPStickerPackListActivity list = SPStickerPackListActivityTest.startList();
        Intent intent = SPStickerPackListActivityTest.tapRow(list, 1);
        // setup() takes the activity through create, start and resume, and settle then runs the
        // main looper so its views are laid out before callers read them.
        SPDetailsActivity details = Robolectric.buildActivity(SPDetailsActivity.class, intent).setup().get();
        // Popping this record matters because the add test polls peekNextStartedActivityForResult
        // for the add intent, and a record left over from the row tap would satisfy that check at
        // once.
        shadowOf(list).getNextStartedActivityForResult(); // the same start, as the for-result record
        SPStickerPackListActivityTest.settle();
        return details;
    }

    @Test
    public void showsThePackInAFourColumnGridAndPagesThroughItsStickers() throws Exception {
        SPDetailsActivity details = openWe();
        StickerPack pack = details.getIntent().getParcelableExtra("info_pack");
        assertEquals("We", ((TextView) details.findViewById(R.id.pack_name)).getText().toString());
        RecyclerView grid = details.findViewById(R.id.sticker_list);
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(pack.getStickers().size(), grid.getAdapter().getItemCount());

        // Tapping the second cell (adapter position 1) opens the pager on that sticker, and its
        // counter is one-based, so a pack of N stickers shows "2/N".
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sticker_preview).performClick();
        SPStickerPackListActivityTest.settle();
        StickerPackDetailDialog pager = (StickerPackDetailDialog) details.getSupportFragmentManager().findFragmentByTag("preview_dialog");
        View sheet = pager.getView();
        assertEquals("2/" + pack.getStickers().size(), ((TextView) sheet.findViewById(R.id.page_num)).getText().toString());

        // The share button sends an ACTION_SEND aimed at the com.whatsapp package and dismisses
        // the pager; the settle lets the dismissal finish before the tag lookup returns null.
        sheet.findViewById(R.id.wa).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        SPStickerPackListActivityTest.settle();
        assertNull(details.getSupportFragmentManager().findFragmentByTag("preview_dialog"));
    }

    @Test
    public void addCopiesThePackAndShowsItAddedOnReturn() throws Exception {
        WhatsAppStandIn.install();
        SPDetailsActivity details = openWe();
        StickerPack pack = details.getIntent().getParcelableExtra("info_pack");
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        details.findViewById(R.id.add_to_whatsapp_button).performClick(); // a second tap while saving
        // The copy is not done when performClick returns, so this polls for up to 3 s until the
        // add intent has been started.
        assertTrue(SPStickerPackListActivityTest.waitFor(() -> shadowOf(details).peekNextStartedActivityForResult() != null));
        SPStickerPackListActivityTest.settle();
        // No Stickers/2 folder means the tap made while saving started no second copy.
        assertFalse(new File(details.getCacheDir(), "Stickers/2").exists());

        File folder = new File(details.getCacheDir(), "Stickers/1");
        JSONObject info = new JSONObject(new String(Files.readAllBytes(new File(folder, "stickers.info").toPath())));
        assertEquals("We", info.getString("title"));
        // The folder holds every sticker of the pack plus stickers.info, hence the size plus one.
        assertEquals(pack.getStickers().size() + 1, folder.list().length);
        ShadowActivity.IntentForResult sent = shadowOf(details).peekNextStartedActivityForResult();
        assertEquals(200, sent.requestCode);
        // The add intent may arrive wrapped in a chooser, so the inner EXTRA_INTENT is unwrapped
        // before its action and authority are checked.
        Intent add = Intent.ACTION_CHOOSER.equals(sent.intent.getAction()) ? sent.intent.getParcelableExtra(Intent.EXTRA_INTENT) : sent.intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("com.renrevan.happylove.spnewprovider", add.getStringExtra("sticker_pack_authority"));

        // answer returns the result it delivered, and after RESULT_OK the screen hides the add
        // button and shows the already-added text instead.
        assertEquals(Activity.RESULT_OK, WhatsAppStandIn.answer(details));
        assertEquals(View.VISIBLE, details.findViewById(R.id.already_added_text).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.add_to_whatsapp_button).getVisibility());
    }
}
