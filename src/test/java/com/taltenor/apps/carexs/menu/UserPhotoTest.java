/*
 * Robolectric tests of the user photo in the side menu. Tapping the photo opens a dialog whose
 * negative button takes a camera picture and whose positive button picks from the gallery. The
 * helpers play the system's part: choose taps through the dialog, requested drains the activities
 * started for a result, answerPermission replies to the permission request, and shownPhoto waits
 * for a new bitmap. The first test follows a camera picture through sampling, EXIF rotation and a
 * round crop, then restarts the screen and checks that the photo loads again. The second test
 * covers a denied camera permission, an unreadable pick, a cancelled chooser and a gallery picture
 * without EXIF.
 */
package com.taltenor.apps.carexs.menu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.drawer.NotesActivity;
import com.taltenor.apps.carexs.medicatie.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserPhotoTest {

    /**
     * Each test opens the menu before choosing, because the photo view sits in the side menu.
     */
    @Rule
    public final Screens.Server server = new Screens.Server();

    /** Taps the photo in the side menu, then the picture source in the chooser. */
    private static void choose(Activity activity, int sourceButton) {
        // The tests pass BUTTON_NEGATIVE for the camera and BUTTON_POSITIVE for the gallery.
        activity.findViewById(R.id.userImageView).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(sourceButton).performClick();
        AppDriver.frame(activity);
    }

    /** The last activity started for a result with the action (the system's permission dialog, a camera, a chooser). */
    private static ShadowActivity.IntentForResult requested(Activity activity, String action) {
        // Reads every pending started-for-result intent and keeps the last one whose action
        // matches, discarding the others. It returns null if none matched. Because the queue is
        // drained, a later call sees only intents started after this one.
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (action.equals(r.intent.getAction())) {
                found = r;
            }
        }
        return found;
    }

    /** Answers the system's permission dialog as the user does; returns the permissions it asked for. */
    private static String[] answerPermission(Activity activity, boolean grant) {
        Intent dialog = requested(activity, PackageManager.ACTION_REQUEST_PERMISSIONS).intent;
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant) {
            // Only a grant changes the application's permission state, so later permission checks
            // see it. A denial just reports PERMISSION_DENIED in the reply.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        // The reply gives one result per requested name, all with the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        AppDriver.frame(activity);
        return names;
    }

    private static Bitmap shownPhoto(Activity activity, Drawable before) throws InterruptedException {
        ImageView photo = activity.findViewById(R.id.userImageView);
        // Comparing by identity with the earlier drawable keeps the placeholder from passing. The
        // instanceof check ensures the cast below is to a bitmap.
        AppDriver.waitUntil(() -> photo.getDrawable() != before && photo.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    @Test
    public void aCameraPictureIsScaledTurnedUprightCutRoundAndShownAgainOnTheNextStart() throws Exception {
        NotesActivity notes = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P1"), "Cliënt", "Notities");
        Screens.tapMenuButton(notes);
        Drawable placeholder = ((ImageView) notes.findViewById(R.id.userImageView)).getDrawable();

        choose(notes, DialogInterface.BUTTON_NEGATIVE);
        // The camera path asks for the CAMERA permission and nothing else.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, answerPermission(notes, true));
        ShadowActivity.IntentForResult camera = requested(notes, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri must name the file the test writes next in the pictures directory, so the
        // app reads the test's picture.
        assertEquals("content://com.taltenor.apps.carexs.medicatie.fileprovider/pictures/CameraImageCareXS.jpg", output.toString());
        // The camera saves a 1200x800 landscape picture taken with the device turned (EXIF: rotate 90).
        File picture = new File(notes.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "CameraImageCareXS.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 1200x800 ARGB bitmap saved as JPEG at quality 90 stands for the photo the
            // camera took.
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The camera's reply carries no data; the app has to read the picture from the output
        // file.
        shadowOf(notes).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Decoded at half size (600x400) for a 300 dp box, turned to 400x600, cut to a 400x400 circle.
        Bitmap shown = shownPhoto(notes, placeholder);
        // Robolectric's bitmap description records how the bitmap was made. It serves as the
        // assertion message, so a failure shows the sampling and rotation that were applied.
        String made = shadowOf(shown).getDescription();
        // Traced: 1200x800 decoded with inSampleSize=2 gives 600x400, rotating 90 gives 400x600,
        // and the circle cut to the shorter side gives 400x400.
        assertTrue(made, shown.getWidth() == 400 && shown.getHeight() == 400 && made.contains("inSampleSize=2") && made.contains("rotate 90.0"));

        // Restarting with the same intent, before any new choice, must show a 400x400 photo, so
        // the cut picture was kept for the next start.
        NotesActivity nextStart = AppDriver.start(notes.getIntent());
        Bitmap again = shownPhoto(nextStart, placeholder);
        assertEquals(400, again.getWidth());
        assertEquals(400, again.getHeight());
    }

    @Test
    public void permissionsCancellingAndUnreadablePictures() throws Exception {
        NotesActivity notes = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P1"), "Cliënt", "Notities");
        Screens.tapMenuButton(notes);
        ImageView photo = notes.findViewById(R.id.userImageView);
        Drawable placeholder = photo.getDrawable();

        choose(notes, DialogInterface.BUTTON_NEGATIVE);
        // Denying the camera permission must show the no-camera toast and start no camera.
        answerPermission(notes, false);
        assertEquals(notes.getString(R.string.error_message_no_access_to_camera), ShadowToast.getTextOfLatestToast());
        assertNull(requested(notes, MediaStore.ACTION_IMAGE_CAPTURE));

        // The gallery asks for the storage permission once; the chooser offers documents and the gallery.
        choose(notes, DialogInterface.BUTTON_POSITIVE);
        // The gallery path asks for READ_EXTERNAL_STORAGE alone, and this test grants it.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, answerPermission(notes, true));
        Intent chooser = requested(notes, Intent.ACTION_CHOOSER).intent;
        Intent documents = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The first initial intent of the chooser is the gallery pick, offered next to the
        // documents intent.
        Intent gallery = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", documents.getAction() + " " + documents.getType());
        assertEquals(Intent.ACTION_PICK + " image/*", gallery.getAction() + " " + gallery.getType());
        // No stream is registered for this uri, so reading it fails and the app must show the
        // storage error toast.
        shadowOf(notes).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        AppDriver.waitUntil(() -> notes.getString(R.string.error_message_no_access_to_external_storage).equals(ShadowToast.getTextOfLatestToast()));

        choose(notes, DialogInterface.BUTTON_POSITIVE);
        // Since the permission is now granted, the very next started-for-result intent is the
        // chooser, with no new permission request.
        chooser = shadowOf(notes).getNextStartedActivityForResult().intent;
        assertEquals("asked once", Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(notes).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        AppDriver.frame(notes);
        // Cancelling must leave the same placeholder drawable object in place.
        assertSame(placeholder, photo.getDrawable());

        // A 300x500 gallery picture without EXIF: decoded whole and cut to 300x300.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier returns a new stream over the PNG bytes each time, so the picked uri can be
        // read more than once.
        shadowOf(notes.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        choose(notes, DialogInterface.BUTTON_POSITIVE);
        shadowOf(notes).receiveResult(requested(notes, Intent.ACTION_CHOOSER).intent, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = shownPhoto(notes, placeholder);
        String made = shadowOf(shown).getDescription();
        // 300x500 is small enough to decode without sampling and has no EXIF to rotate, so the cut
        // to the shorter side gives 300x300.
        assertTrue(made, shown.getWidth() == 300 && shown.getHeight() == 300 && !made.contains("inSampleSize=2") && !made.contains("rotate"));
    }
}
