/*
 * Robolectric tests of GifDetailsActivity, opened with a Result whose media URL points at
 * love1.gif on the GifApiServer. Before each test, useStandIn sets the API property and points
 * both external storage roots at one temporary directory, with Pictures created in it. Each test
 * opens the activity and clicks share or add, then polls the main looper until an activity is
 * started. assertSharedThroughChooser checks the chooser, the send intent inside it, the
 * FileProvider authority, and the copy on disk against the length of the local file.
 */
package com.landeza.android.doo.search.activity;

import static com.landeza.android.GifApiTesting.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landeza.android.GifApiTesting;
import com.renrevan.happylove.R;
import com.renrevan.lovestickerswautils.PackEditActivity;
import com.tenor.android.core.model.impl.Media;
import com.tenor.android.core.model.impl.MediaCollection;
import com.tenor.android.core.model.impl.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import gifapi.GifApiServer;

@RunWith(RobolectricTestRunner.class)
public class GifDetailsActivityTest {
    /**
     * Every downloaded copy is compared with this local file's byte length, so the media served at
     * /media/love1.gif must have the same length.
     */
    private static final File GIF = new File("stubs/host/gifapi/gifs/love1.gif");

    /** One shared storage root: on a device Pictures lies in it, and FileProvider keeps its roots. */
    private static Path storage;

    @Before
    public void useStandIn() throws Exception {
        GifApiTesting.useStandIn();
        // Created once on first use, then reused by every later test, so folders and copies made
        // earlier stay under the same root.
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
    }

    private static GifDetailsActivity open() throws Exception {
        // The server's base URL ends in /v2/; replacing that with the media path gives the GIF's
        // own URL on the same server.
        String url = GifApiServer.start().replace("/v2/", "/media/love1.gif");
        // The int pair is read as width 120 and height 100, as the aspect-ratio test's expected
        // height shows.
        Result result = new Result("Red heart beating", new MediaCollection(new Media(url, new int[]{120, 100})));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifDetailsActivity.class).putExtra("tinyGif", result);
        return Robolectric.buildActivity(GifDetailsActivity.class, intent).setup().get();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The shared file: a copy of the GIF in Pictures/LoveSticker, sent through the FileProvider. */
    private static void assertSharedThroughChooser(final ShadowActivity shadow) throws Exception {
        // The share completes only after the download, so the chooser is waited for rather than
        // read at once.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renrevan.happylove.fileprovider", stream.getAuthority());
        // The copy is found under Pictures/LoveSticker by the last path segment of the shared
        // content URI.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "LoveSticker/" + stream.getLastPathSegment());
        assertEquals(GIF.length(), copy.length());
    }

    @Test
    public void showsTheGifSizedByItsAspectRatioAndHidesTheSpinnerOnceLoaded() throws Exception {
        GifDetailsActivity activity = open();
        final View spinner = activity.findViewById(R.id.gdi_pb_loading);
        final ImageView image = activity.findViewById(R.id.gdi_iv_image);
        assertEquals("Red heart beating", ((TextView) activity.findViewById(R.id.as_tv_query)).getText().toString());
        // The expected width is the screen width less 12 dp rounded to pixels. With 320 px at
        // density 1 that is 308, and 308 * 100 / 120 gives a height of 256 after integer division.
        int width = activity.getResources().getDisplayMetrics().widthPixels
                - Math.round(12 * activity.getResources().getDisplayMetrics().density);
        assertEquals(width * 100 / 120, image.getLayoutParams().height);

        // The spinner must be gone and the drawable set in the same poll.
        waitUntil(() -> spinner.getVisibility() == View.GONE && image.getDrawable() != null);
    }

    @Test
    public void shareDownloadsTheGifAndSendsItThroughAChooser() throws Exception {
        grantStorage();
        GifDetailsActivity activity = open();
        activity.findViewById(R.id.shareImage).performClick();
        assertSharedThroughChooser(shadowOf(activity));
    }

    @Test
    public void withoutPermissionShareAsksFirstAndSharesAfterTheGrant() throws Exception {
        final GifDetailsActivity activity = open();
        final ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.shareImage).performClick();
        // Without the grant, the click asks for WRITE_EXTERNAL_STORAGE instead of sharing.
        waitUntil(() -> shadow.getLastRequestedPermission() != null);
        assertEquals(GifDetailsActivity.PERMISSION_REQUEST_CODE, shadow.getLastRequestedPermission().requestCode);
        // Pops any started activity queued so far, so the later check sees only what follows the
        // grant.
        shadow.getNextStartedActivity();

        grantStorage();
        // The permission result is delivered by hand, with the request code the activity asked
        // with.
        activity.onRequestPermissionsResult(GifDetailsActivity.PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSharedThroughChooser(shadow);
    }

    @Test
    public void aFailedCopyIsNeitherSharedNorOffered() throws Exception {
        grantStorage();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LoveSticker");
        // Storage is shared across tests, so a LoveSticker folder left by an earlier test is moved
        // aside under a unique name before its path is blocked.
        folder.renameTo(new File(folder.getParentFile(), "kept" + System.nanoTime()));
        // A file where the folder should be: the copy cannot be written.
        folder.createNewFile();
        try {
            GifDetailsActivity activity = open();
            ShadowActivity shadow = shadowOf(activity);
            activity.findViewById(R.id.shareImage).performClick();
            activity.findViewById(R.id.edit_detail_add_to_whatsapp_button).performClick();
            // Polls for about two seconds, 80 rounds of looper draining and 25 ms sleeps, giving
            // both clicks time to start an activity if either would.
            for (int i = 0; i < 80 && shadow.peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertNull(shadow.peekNextStartedActivity());
        } finally {
            // Deleting the blocking file lets later tests create the folder again.
            folder.delete();
        }
    }

    @Test
    public void addDownloadsTheGifAndOpensTheEditorThroughThePackSheet() throws Exception {
        grantStorage();
        GifDetailsActivity activity = open();
        final ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.edit_detail_add_to_whatsapp_button).performClick();
        // With no pack of the user's yet, the sheet goes on to a new pack by itself.
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(PackEditActivity.class.getName(), intent.getComponent().getClassName());
        // The URI's path must be the copy's real file path, since its parent name and length are
        // read from disk.
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra("add_uris");
        File copy = new File(uris.get(0).getPath());
        assertEquals("LoveSticker", copy.getParentFile().getName());
        assertEquals(GIF.length(), copy.length());
        assertFalse(intent.hasExtra("folder"));
        assertEquals("main", intent.getStringExtra("from"));
    }
}
