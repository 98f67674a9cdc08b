/*
 * Shows that the pack list also works as StickerPackListFragment inside GifActivity. With one
 * internal pack of three stickers, selecting the upload item in the bottom navigation shows the
 * fragment. Its list then holds the pack and a footer, and its add button opens PackEditActivity.
 */
package com.renrevan.lovestickerswautils.packlist;

import static com.renrevan.lovestickerswautils.PackFiles.PNG;
import static com.renrevan.lovestickerswautils.PackFiles.pack;
import static com.renrevan.lovestickerswautils.PackFiles.row;
import static com.renrevan.lovestickerswautils.PackFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.landeza.android.search.fragment.GifActivity;
import com.renrevan.happylove.R;
import com.renrevan.lovestickerswautils.PackEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The Upload tab of GifActivity: the same pack list as a fragment. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackListFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsPacksWithFooterAndTheAddButtonOpensTheEditor() throws Exception {
        // Grants storage access before anything loads, as PacksActivityTest does.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pack(new File(app.getFilesDir(), "Stickers/1"), 3, PNG, "Love");
        GifActivity host = Robolectric.buildActivity(GifActivity.class).setup().get();
        ((BottomNavigationView) host.findViewById(R.id.am_bottom_navigation)).setSelectedItemId(R.id.item_upload);
        // Idles so the fragment transaction that the selection starts is committed and the
        // fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        StickerPackListFragment fragment = (StickerPackListFragment) host.getSupportFragmentManager().findFragmentByTag("FRAGMENT_UPLOAD");
        // The fragment tracks its load in loadTask, as PacksActivity does, so the list is read
        // only after that field clears.
        waitFor(() -> fragment.loadTask == null);

        RecyclerView list = fragment.requireView().findViewById(R.id.list);
        // Two rows: the Love pack and the footer.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Love", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        fragment.requireView().findViewById(R.id.fabAdd).performClick();
        assertEquals(PackEditActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
