/*
 * Checks InitActivity's two pack lists, the details intent a pack tap builds, and the double-back
 * exit. Each test builds a fresh activity. A gif pack tap sends type 0 and a sticker pack tap
 * sends type 1, each with the tapped position as the index. A back press that is neither the first
 * nor within two seconds of the previous one only shows the hint toast again.
 */
package com.renrevan.love;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.activities.NewPDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Test
    public void showsSevenGifPacksAcrossAndTwelveStickerPacksDown() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        RecyclerView gifs = activity.findViewById(R.id.recycler_gifs);
        RecyclerView stickers = activity.findViewById(R.id.recycler_static);
        assertEquals(7, gifs.getAdapter().getItemCount());
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) gifs.getLayoutManager()).getOrientation());
        assertEquals(12, stickers.getAdapter().getItemCount());
        assertEquals(RecyclerView.VERTICAL, ((LinearLayoutManager) stickers.getLayoutManager()).getOrientation());
    }

    @Test
    public void tappingAPackOpensItsDetailsWithTypeAndIndex() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        RecyclerView gifs = activity.findViewById(R.id.recycler_gifs);
        // The click goes to the gif_img child inside the row, not to the row itself.
        gifs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.gif_img).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewPDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // Horizontal gif row, position 2, gives type 0 and index 2.
        assertEquals(0, intent.getIntExtra("init_select_type", -1));
        assertEquals(2, intent.getIntExtra("init_select_index", -1));

        RecyclerView stickers = activity.findViewById(R.id.recycler_static);
        stickers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gif_img).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // Vertical sticker list, position 1, gives type 1 and index 1.
        assertEquals(1, intent.getIntExtra("init_select_type", -1));
        assertEquals(1, intent.getIntExtra("init_select_index", -1));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moves the main looper's clock 2100 ms, past the two-second window. The next press counts
        // as a new first press and does not exit.
        shadowOf(Looper.getMainLooper()).idleFor(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // This press comes right after the previous one, inside the window, so the activity
        // finishes.
        assertTrue(activity.isFinishing());
    }
}
