/*
 * Runs PacksActivity under Robolectric with real pack folders on disk. The tests cover listing
 * internal and external packs, adding a pack through WhatsAppStandIn, opening the editor from the
 * add button and from shared images, zip imports, the storage permission path, and the pages its
 * buttons open. Every test starts the activity through start, which waits for its load to end.
 * Rows are read through PackFiles.row so the list is laid out first.
 */
package com.renrevan.lovestickerswautils;

import static com.renrevan.lovestickerswautils.PackFiles.PNG;
import static com.renrevan.lovestickerswautils.PackFiles.GIF;
import static com.renrevan.lovestickerswautils.PackFiles.pack;
import static com.renrevan.lovestickerswautils.PackFiles.row;
import static com.renrevan.lovestickerswautils.PackFiles.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.lovestickerswautils.weiget.StickerPackSelectSheet;
import com.whatsapp.WhatsAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PacksActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Internal packs sit in numbered subfolders here. The import test expects the first imported
     * pack in 1, and expects a refused import never to create 2.
     */
    final File stickers = new File(app.getFilesDir(), "Stickers");

    PacksActivity start(Intent intent) {
        // setup() takes the activity to resumed. The load it starts is tracked in loadTask, so
        // this returns only once that field is cleared, or fails with the PackFiles.waitFor
        // timeout.
        PacksActivity activity = Robolectric.buildActivity(PacksActivity.class, intent).setup().get();
        waitFor(() -> activity.loadTask == null);
        return activity;
    }

    RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.list);
    }

    void grant() {
        // Lets the activity read packs outside its own files, such as the Download folder below.
        // Tests that skip this see the no-permission state.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void listsInternalPacksFirstWithCountAndFooter() throws Exception {
        grant();
        File external = pack(new File(Environment.getExternalStorageDirectory(), "Download/fun"), 2, PNG, null);
        pack(new File(stickers, "1"), 3, PNG, "Love");
        // Moves the external folder's modified time 100 seconds ahead. The internal pack still
        // coming first shows that the order isn't by recency alone.
        external.setLastModified(System.currentTimeMillis() + 100000);
        PacksActivity activity = start(new Intent());
        RecyclerView list = list(activity);

        // Three rows: the internal pack, the external one, and the footer row that holds the tip.
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Love", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("3 stickers", ((TextView) first.findViewById(R.id.info)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.icon).getVisibility());
        // The external folder has no info file, so its row takes the folder name as its title.
        assertEquals("fun", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
        assertNotNull(row(list, 2).findViewById(R.id.tip));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        row(list, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(new File(stickers, "1").getAbsolutePath(), detail.getStringExtra("folder"));
    }

    @Test
    public void addsAPackToWhatsAppAndShowsItAdded() throws Exception {
        // Installed before the activity starts, so the not-installed notice is hidden and the
        // whitelist answers from a cleared record.
        WhatsAppStandIn.install();
        grant();
        pack(new File(stickers, "1"), 2, PNG, "Love");
        PacksActivity activity = start(new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.version_check).getVisibility());
        row(list(activity), 0).findViewById(R.id.add).performClick();

        // The add button sends a chooser for result, and the ENABLE_STICKER_PACK request sits in
        // its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Intent add = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("com.renrevan.lovestickerswautilshappylove.provider", add.getStringExtra("sticker_pack_authority"));
        assertEquals("Love", add.getStringExtra("sticker_pack_name"));
        // answer runs the receiving activity, which reads the pack through this app's provider and
        // records it. It then hands the result code back to the activity.
        assertEquals(Activity.RESULT_OK, WhatsAppStandIn.answer(activity));

        // Waits for any reload the result starts. The row then asks the whitelist provider, which
        // now has the pack recorded, so added shows and add turns INVISIBLE.
        waitFor(() -> activity.loadTask == null);
        View row = row(list(activity), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.added).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void newPackAndSharedImagesOpenTheEditor() throws Exception {
        grant();
        File still = pack(new File(stickers, "1"), 3, PNG, "Still");
        pack(new File(stickers, "2"), 3, GIF, "Moving");
        PacksActivity activity = start(new Intent());
        activity.findViewById(R.id.fabAdd).performClick();
        assertEquals(PackEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A single shared still image makes the receiving activity show the pack picker sheet
        // under the tag sticker_import_dialog.
        Uri shared = Uri.fromFile(PackFiles.write(new File(app.getCacheDir(), "in.png"), PNG));
        PacksActivity receiver = start(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared));
        StickerPackSelectSheet sheet = (StickerPackSelectSheet) receiver.getSupportFragmentManager().findFragmentByTag("sticker_import_dialog");
        RecyclerView packs = sheet.requireDialog().findViewById(R.id.list);
        // The sheet fills its list after loading, so the adapter can still be null right after
        // start.
        waitFor(() -> packs.getAdapter() != null);
        assertEquals(1, packs.getAdapter().getItemCount()); // only the still pack takes a still image
        row(packs, 0).performClick();
        // Picking a pack opens the editor on that folder, with the shared URIs to add.
        Intent edit = shadowOf(receiver).getNextStartedActivity();
        assertEquals(still.getAbsolutePath(), edit.getStringExtra("folder"));
        assertEquals(Arrays.asList(shared), edit.getParcelableArrayListExtra("add_uris"));

        ArrayList<Uri> mixed = new ArrayList<>(Arrays.asList(shared,
                Uri.fromFile(PackFiles.write(new File(app.getCacheDir(), "in.gif"), GIF))));
        // One still and one animated image together are refused with a toast. The activity started
        // here isn't needed afterwards.
        start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, mixed));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.cannot_combine_animated_and_non_animated), ShadowToast.getTextOfLatestToast());
    }

    File zip(String... names) throws Exception {
        // Writes a temporary archive whose entries all hold the PNG bytes under the given names.
        // Names are kept as given, including ones with .. parts.
        File file = File.createTempFile("pack", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(PNG); // same bytes: the pack hash follows the files' modified-time order
                out.closeEntry();
            }
        }
        return file;
    }

    PacksActivity importZip(File zip) {
        PacksActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip)));
        // Either outcome ends the wait: a toast for a refusal or failure, or the add request
        // started for result after a successful import.
        waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivityForResult() != null);
        return activity;
    }

    @Test
    public void importsAZipOnceAndRefusesDuplicatesAndEscapingEntries() throws Exception {
        grant();
        File zip = zip("a.png", "b.png", "c.png");
        PacksActivity activity = importZip(zip);
        // The new folder holds exactly three entries, and it is 1 because no pack existed before.
        assertEquals(3, new File(stickers, "1").list().length);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // The same archive a second time counts as a duplicate, and no second folder appears.
        importZip(zip);
        assertEquals(app.getString(R.string.import_duplicate_pack), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(stickers, "2").exists());

        // Clears the last toast so the next importZip waits for a new one instead of returning at
        // once on this one.
        ShadowToast.reset();
        importZip(zip("d.png", "../../evil.png"));
        assertEquals(app.getString(R.string.failed_import_sticker_pack), ShadowToast.getTextOfLatestToast());
        // From a pack folder such as Stickers/2, ../../evil.png resolves to the files folder
        // itself. This checks that nothing was written outside Stickers.
        assertFalse(new File(app.getFilesDir(), "evil.png").exists());
        // No folder 2 either, so the valid d.png entry leaves no partial pack behind.
        assertFalse(new File(stickers, "2").exists());

        ShadowToast.reset();
        File cut = zip("e.png");
        // Cuts the archive short so that reading it fails before it completes.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(cut.toPath()), 45));
        importZip(cut);
        assertEquals(app.getString(R.string.failed_import_sticker_pack), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(stickers, "2").exists());
    }

    @Test
    public void storagePermissionThroughTheRationaleReloadsOrExplains() {
        // With the rationale flag set and no permission granted, the activity shows the
        // no-permission text and the settings button, and opens the rationale dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        Intent fromHistory = new Intent().addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        PacksActivity activity = start(fromHistory);
        TextView empty = activity.findViewById(R.id.empty_text);
        assertEquals(app.getString(R.string.cannot_load_imgs_no_permission), empty.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gotosetting).getVisibility());

        DialogFragment rationale = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("permissions_dialog");
        ((AlertDialog) rationale.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posts, so the permission request is recorded on the
        // shadow activity.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Calling onRequestPermissionsResult directly changes no permission state. grant() first
        // makes any check the activity does agree with the result it is handed.
        grant();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> activity.loadTask == null);
        // No packs were written in this test, so the reload ends on the no-images text.
        assertTrue(empty.getText().toString().startsWith(app.getString(R.string.no_image_files)));

        // A denial delivered for the same request opens the error dialog instead.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("error_dialog"));
    }

    @Test
    public void settingsSearchAndWhatsAppNoticeOpenTheirPages() {
        PacksActivity activity = start(new Intent());
        TextView notice = activity.findViewById(R.id.version_check);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertTrue(notice.getText().toString().startsWith("WhatsApp is not installed"));
        // No WhatsAppStandIn.install() here. The notice leads to the store page of com.whatsapp,
        // gotosetting to this app's details in system settings, and search to a web search.
        notice.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.gotosetting).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        activity.findViewById(R.id.search).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.google.com/search?q="));
    }
}
