/*
 * Tests the sticker editor against a fake MediaStore. Gallery is registered as the media provider
 * and serves a static list of files. start grants storage permission, fills that list, builds the
 * editor, and waits until its load task is done and the gallery grid holds one cell per file plus
 * the leading cell. Tests then tap gallery cells to select or refuse images, tap selected cells to
 * remove them, and press done to save through the save task. They check the folder on disk, the
 * toasts or dialogs shown, and the WhatsApp intent. Images can also arrive preselected through the
 * add_uris extra, or from an existing pack through the folder extra.
 */
package com.renrevan.lovestickerswautils;

import static com.renrevan.lovestickerswautils.PackFiles.GIF;
import static com.renrevan.lovestickerswautils.PackFiles.PNG;
import static com.renrevan.lovestickerswautils.PackFiles.pack;
import static com.renrevan.lovestickerswautils.PackFiles.row;
import static com.renrevan.lovestickerswautils.PackFiles.waitFor;
import static com.renrevan.lovestickerswautils.PackFiles.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.FileProviderRoots;
import com.renrevan.happylove.R;
import com.renrevan.lovestickerswautils.model.StickerImage;
import com.renrevan.lovestickerswautils.weiget.ConfirmDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PackEditActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** The device's MediaStore: one row per file, id = index + 1, all in one bucket. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by start before each activity is built; it is static because Robolectric creates the
         * provider instance from the class.
         */
        static List<File> files = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow whatever projection the editor asks for: _data gives the file path,
            // bucket_display_name is always Camera, and every other column gets the 1-based id, so
            // two files get ids 1 and 2.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals("_data") ? files.get(i).getAbsolutePath()
                            : projection[c].equals("bucket_display_name") ? "Camera" : (Object) (i + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Maps the id in the URI's last segment back to the list, so an id of 2 opens the
            // second file; a segment that is not a number, or is out of range, throws.
            File file = files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    PackEditActivity start(Intent intent, File... gallery) {
        // Granted before the activity is built, so the permission is already in place when the
        // editor loads the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Gallery.files = Arrays.asList(gallery);
        // Registers Gallery under the media authority that MediaStore URIs use, so the editor's
        // queries reach it.
        Robolectric.setupContentProvider(Gallery.class, "media");
        PackEditActivity activity = Robolectric.buildActivity(PackEditActivity.class, intent).setup().get();
        RecyclerView all = activity.findViewById(R.id.all_media);
        // The extra cell is the leading one at position 0, which opens the document picker;
        // loadTask returning to null marks the load as finished.
        waitFor(() -> activity.loadTask == null && all.getAdapter().getItemCount() == gallery.length + 1);
        return activity;
    }

    ArrayList<Uri> pngs(int count) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each URI is a file URI to a fresh PNG in the cache directory, named add0.png,
            // add1.png and so on.
            uris.add(Uri.fromFile(write(new File(app.getCacheDir(), "add" + i + ".png"), PNG)));
        }
        return uris;
    }

    int shownMessage(PackEditActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The editor's message dialog carries a string resource id under msg, which the tests
        // compare with R.string constants.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).requireArguments().getInt("msg");
    }

    @Test
    public void galleryTapsAddStillImagesRefuseAnimatedOnesAndRemove() throws Exception {
        File still = write(new File(app.getCacheDir(), "a.png"), PNG);
        File moving = write(new File(app.getCacheDir(), "b.gif"), GIF);
        PackEditActivity activity = start(new Intent(), still, moving);
        RecyclerView all = activity.findViewById(R.id.all_media);
        RecyclerView selected = activity.findViewById(R.id.selected_media);

        // Gallery position 1 is the first file, because position 0 is the picker cell.
        row(all, 1).performClick();
        assertEquals(1, activity.selectedStickers.size());
        // The counter shows the selection against the 30-sticker limit.
        assertEquals("1/30", ((TextView) activity.findViewById(R.id.selected_counter)).getText().toString());
        row(all, 2).performClick();
        // The GIF is refused because the selection already holds a still image, and the selection
        // stays at one.
        assertEquals(R.string.cannot_add_animated_to_non_animated, shownMessage(activity));
        assertEquals(1, activity.selectedStickers.size());

        // Tapping a selected cell removes it, leaving the selection empty.
        row(selected, 0).performClick();
        assertTrue(activity.selectedStickers.isEmpty());
        row(all, 0).performClick();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aPackTakesAtMostThirtyStickers() throws Exception {
        // Thirty images arrive preselected, so any further gallery tap hits the limit and adds
        // nothing.
        PackEditActivity activity = start(new Intent().putExtra("add_uris", pngs(30)),
                write(new File(app.getCacheDir(), "a.png"), PNG));
        row((RecyclerView) activity.findViewById(R.id.all_media), 1).performClick();
        assertEquals(R.string.sticker_pack_limit, shownMessage(activity));
        assertEquals(30, activity.selectedStickers.size());
    }

    @Test
    public void doneSavesANewPackAndOffersItToWhatsApp() throws Exception {
        // A new pack with no folder extra gets the default name Sticker pack 1 and is saved to
        // Stickers/1.
        PackEditActivity activity = start(new Intent().putExtra("add_uris", pngs(2)));
        assertEquals("Sticker pack 1", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        ((EditText) activity.findViewById(R.id.author)).setText("Me");
        activity.findViewById(R.id.done).performClick();
        // Saving runs on saveTask; the field returns to null once the save is finished.
        waitFor(() -> activity.saveTask == null);

        File folder = new File(app.getFilesDir(), "Stickers/1");
        StickerPack pack = new StickerPack(folder);
        assertEquals(2, pack.getStickerCount());
        assertEquals("Sticker pack 1", pack.title);
        assertEquals("Me", pack.author);
        // After saving, the editor starts WhatsApp's enable intent for a result and names the pack
        // by its identifier.
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals(pack.getIdentifier(app), add.getStringExtra("sticker_pack_id"));
    }

    @Test
    public void aSourceThatCannotBeReadFailsTheSave() throws Exception {
        ArrayList<Uri> uris = pngs(1);
        // The second URI points to a file that was never written, so reading it fails during the
        // save.
        uris.add(Uri.fromFile(new File(app.getCacheDir(), "gone.png")));
        PackEditActivity activity = start(new Intent().putExtra("add_uris", uris));
        activity.findViewById(R.id.done).performClick();
        waitFor(() -> activity.saveTask == null);
        assertEquals(app.getString(R.string.failed_create_sticker_pack), ShadowToast.getTextOfLatestToast());
        // The failure leaves no stickers in the target folder, not even the one that could be
        // read.
        assertEquals(0, new StickerPack(new File(app.getFilesDir(), "Stickers/1")).getStickerCount());
    }

    @Test
    public void videoPickerOffersTheSharedGalleryAndStickersSerialize() throws Exception {
        // A fake enabled package is installed, and FileProviderRoots.forget is called after it and
        // before the editor starts.
        PackageInfo video = new PackageInfo();
        video.packageName = "com.renrevan.video";
        video.applicationInfo = new ApplicationInfo();
        video.applicationInfo.packageName = video.packageName;
        video.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(video);
        FileProviderRoots.forget();
        PackEditActivity activity = start(new Intent());
        activity.openAddMenu();
        // The add menu starts a chooser for a result; its inner intent picks from the shared video
        // collection.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());

        StickerImage image = new StickerImage();
        // A file name with a space checks that the URI survives Java serialization unchanged.
        image.setUri(Uri.fromFile(new File(app.getCacheDir(), "a b.png")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(image);
        Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(image.getUri(), ((StickerImage) copy).getUri());
    }

    @Test
    public void editingAPackAsksBeforeDiscardingAndSavesRemovals() throws Exception {
        // An existing pack in Stickers/4 with two stickers; the folder extra makes the editor load
        // it, with the pack's name filled in.
        File folder = pack(new File(app.getFilesDir(), "Stickers/4"), 2, PNG, "Love");
        File first = new StickerPack(folder).files[0];
        PackEditActivity activity = start(new Intent().putExtra("folder", folder.getAbsolutePath()));
        assertEquals("Love", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        // Removing a sticker from the selection creates an unsaved change.
        row((RecyclerView) activity.findViewById(R.id.selected_media), 0).performClick();

        // With an unsaved change, pressing back shows a ConfirmDialogFragment and the editor stays
        // open.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("confirmation_dialog") instanceof ConfirmDialogFragment);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.done).performClick();
        // Saving the edit finishes the editor, deletes the removed sticker's file and leaves one
        // sticker in the pack.
        waitFor(activity::isFinishing);
        assertFalse(first.exists());
        assertEquals(1, new StickerPack(folder).getStickerCount());
        assertEquals(app.getString(R.string.sticker_pack_updated), ShadowToast.getTextOfLatestToast());
    }
}
