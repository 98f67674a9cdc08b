/*
 * Exercises the screen that shows one user-made sticker pack stored in a folder under the app's
 * files directory. Each test writes a pack with PackFiles.pack, starts the activity on that folder
 * and waits for its progress view to hide. It then acts on grid cells, the preview dialog, the
 * options menu or the WhatsApp button. The tests cover the add cell opening the editor, sharing
 * and deleting single stickers until the screen closes, deleting the whole pack after
 * confirmation, and the added state shown once WhatsApp accepts the pack.
 */
package com.renrevan.lovestickerswautils;

import static com.renrevan.lovestickerswautils.PackFiles.PNG;
import static com.renrevan.lovestickerswautils.PackFiles.pack;
import static com.renrevan.lovestickerswautils.PackFiles.row;
import static com.renrevan.lovestickerswautils.PackFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.FileProviderRoots;
import com.renrevan.happylove.R;
import com.whatsapp.WhatsAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder Stickers/1, the same one the editor test saves a new pack to.
     */
    final File folder = new File(app.getFilesDir(), "Stickers/1");

    PackActivity start() {
        // FileProviderRoots.forget is called before every start, as in the other activity tests.
        FileProviderRoots.forget();
        Intent intent = new Intent(app, PackActivity.class).putExtra("folder", folder.getAbsolutePath());
        PackActivity activity = Robolectric.buildActivity(PackActivity.class, intent).setup().get();
        // Loading completes asynchronously; the screen is usable only once the progress view is
        // gone.
        waitFor(() -> activity.progressView.getVisibility() == View.GONE);
        return activity;
    }

    View cell(PackActivity activity, int position) {
        return row((RecyclerView) activity.findViewById(R.id.list), position);
    }

    void tapDialogButton(Activity activity, String tag, int which) {
        // Idling first lets the dialog fragment be committed; idling afterwards lets the click's
        // effects run.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((PackActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.requireDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheGridFilledToThreeWithAnAddCell() throws Exception {
        pack(folder, 1, PNG, "Love");
        PackActivity activity = start();
        // One sticker gives four cells: the grid is padded to three, plus the add cell at position
        // 3.
        assertEquals(4, activity.stickerAdapter.getItemCount());
        assertEquals("Love", activity.getSupportActionBar().getTitle());
        // The subtitle uses the singular form for a count of one.
        assertEquals("1 sticker", activity.getSupportActionBar().getSubtitle());
        cell(activity, 3).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), edit.getStringExtra("folder"));
    }

    @Test
    public void previewSharesAndDeletesStickersUntilThePackIsGone() throws Exception {
        pack(folder, 2, PNG, "Love");
        PackActivity activity = start();
        // Kept before the deletion so the test can check that this file is removed from disk.
        File first = activity.stickerAdapter.stickerPack.files[0];
        cell(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment preview = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sticker_preview");
        preview.requireView().findViewById(R.id.copy_to).performClick();
        // The started activity is a chooser; the share intent sits in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Shared files go out through the app's FileProvider authority rather than as file URIs.
        assertEquals("com.renrevan.happylove.fileprovider", shared.getAuthority());

        cell(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("sticker_preview"))
                .requireView().findViewById(R.id.delete).performClick();
        assertFalse(first.exists());
        assertEquals(app.getString(R.string.sticker_deleted), ShadowToast.getTextOfLatestToast());
        // The reload after a deletion is asynchronous, so the test waits for the count to drop
        // from two to one.
        waitFor(() -> activity.stickerAdapter.stickerPack.getStickerCount() == 1);

        // Deleting the last remaining sticker leaves the pack empty, and the screen finishes.
        activity.onDelete(activity.stickerAdapter.stickerPack.files[0].getAbsolutePath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuDeletesThePackAfterConfirmation() throws Exception {
        pack(folder, 3, PNG, "Love");
        PackActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        // Nothing is deleted until the positive button of the confirmation dialog is tapped.
        tapDialogButton(activity, "confirmation_dialog", DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        // The whole folder is removed, not only its stickers.
        assertFalse(folder.exists());
    }

    @Test
    public void addsToWhatsAppThenShowsTheAddedText() throws Exception {
        WhatsAppStandIn.install();
        pack(folder, 3, PNG, "Love");
        PackActivity activity = start();
        activity.findViewById(R.id.edit_detail_add_to_whatsapp_button).performClick();
        assertEquals(Activity.RESULT_OK, WhatsAppStandIn.answer(activity));
        assertTrue(activity.isFinishing());

        // A new instance on the same folder shows the already-added text and hides the add button,
        // so the added state outlives the first activity.
        PackActivity again = start();
        assertEquals(View.VISIBLE, again.findViewById(R.id.edit_detail_already_added_text).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.edit_detail_add_to_whatsapp_button).getVisibility());
    }
}
