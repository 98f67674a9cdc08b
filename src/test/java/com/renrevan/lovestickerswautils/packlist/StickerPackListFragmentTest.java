package com.renrevan.lovestickerswautils.packlist;

import static com.renrevan.lovestickerswautils.PackFiles.PNG;
import static com.renrevan.lovestickerswautils.PackFiles.pack;
import static com.renrevan.lovestickerswautils.PackFiles.row;
import static com.renrevan.lovestickerswautils.PackFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.lovestickerswautils.PackEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The Upload tab: the same pack list as a fragment; its host hands it permission result 103. */
@RunWith(RobolectricTestRunner.class)
public class StickerPackListFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsPacksWithFooterAndExplainsADenial() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pack(new File(app.getFilesDir(), "Stickers/1"), 3, PNG, "Love");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StickerPackListFragment fragment = StickerPackListFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "FRAGMENT_UPLOAD").commitNow();
        waitFor(() -> fragment.loadTask == null);

        RecyclerView list = fragment.requireView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Love", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        fragment.requireView().findViewById(R.id.fabAdd).performClick();
        assertEquals(PackEditActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        fragment.onRequestPermissionsResult(103, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("error_dialog"));
    }
}
