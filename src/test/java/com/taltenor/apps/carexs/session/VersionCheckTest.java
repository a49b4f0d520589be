/*
 * Runs the app against a StandInServer whose seed data lists a given Android version and checks
 * the update dialog on the login and PIN screens. A minor update is offered on both screens but at
 * most once a day, a skipped version is not offered again while a newer one is, and a major update
 * offers only the store link and keeps the dialog open. serverListing writes a changed copy of the
 * seed file and starts the server on it. A day passing is faked by moving the stored last-check
 * time back. ShadowAlertDialog is reset so that the next dialog found is a new one.
 */
package com.taltenor.apps.carexs.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.activities.PinActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check (VersionChecker) on the login and PIN screens, against a server listing another version. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * Holds the rewritten seed files, which JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by serverListing, and tearDown stops it without a null check, so every test must
     * call serverListing.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /** (Re)starts the stand-in server on the app's first test server, its seed listing this Android version (the app is 1.0.0). */
    private void serverListing(String version) throws Exception {
        // A later call in the same test starts the new server on the same port, so the running one
        // is stopped first.
        if (server != null) {
            server.stop();
        }
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed-data.json")), UTF_8);
        String listed = "{\"platform\":\"Android\",\"version\":\"1.0.0\"}";
        // Fails early if the seed no longer holds this exact Android entry, since the replace
        // below would then change nothing and the server would still list 1.0.0.
        assertTrue(seed.contains(listed));
        File file = folder.newFile();
        // For "1.1.0" the entry becomes {"platform":"Android","version":"1.1.0"}; the rest of the
        // seed is kept as it is.
        Files.write(file.toPath(), seed.replace(listed, listed.replace("1.0.0", version)).getBytes(UTF_8));
        // The server listens on the port of the first test server URL.
        String url = AppDriver.app().getResources().getStringArray(R.array.app_test_servers)[0];
        server = StandInServer.start(Uri.parse(url).getPort(), file.getPath());
    }

    private static AlertDialog shownDialog() throws InterruptedException {
        // Waits for a dialog that is showing, not just one that was made, and keeps the looper and
        // its clock running until the check's reply has come in.
        Steps.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted, so the dialog and the preferences are looked at only
        // after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences preferences() {
        return AppDriver.app().getSharedPreferences("CareXSPreferences", Context.MODE_PRIVATE);
    }

    /** As if the last check was yesterday. */
    private static void aDayLater() {
        // Uses commit, which writes before it returns, so the next screen reads the back-dated
        // time; for example, with now at T the stored value is T minus 86,400,000 ms.
        preferences().edit().putLong("version_last_check_millis", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)).commit();
    }

    @Test
    public void aNewerVersionIsOfferedOnThePinAndLoginScreensAtMostOnceADay() throws Exception {
        serverListing("1.1.0");
        // With a login done first, the start leads to the PIN screen, as the PinActivity type
        // below needs.
        AppDriver.login("nurse", "nurse123");
        PinActivity pin = Steps.fromStart();
        AlertDialog dialog = shownDialog();
        assertEquals(pin.getString(R.string.version_change_minor_title), shadowOf(dialog).getTitle());

        // left open: it comes again on the login screen
        pin.findViewById(R.id.log_out_button).performClick();
        // Reset so that shownDialog waits for the login screen's own dialog rather than finding
        // the PIN screen's.
        ShadowAlertDialog.reset();
        // Follows the intent the logout started, which opens the login screen.
        AppDriver.follow(pin);
        dialog = shownDialog();
        tap(dialog, DialogInterface.BUTTON_NEUTRAL); // next time
        assertFalse(dialog.isShowing());

        ShadowAlertDialog.reset();
        Steps.fromStart();
        // After the "next time" tap the last check is today, so no dialog may come up within a
        // second; that wait is longer than a reply from the local server takes.
        long end = System.currentTimeMillis() + 1000; // a reply from the local server would be in by then
        Steps.runUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aSkippedVersionIsNotOfferedAgainButANewerOneIs() throws Exception {
        serverListing("1.1.0");
        Steps.fromStart();
        tap(shownDialog(), DialogInterface.BUTTON_POSITIVE); // skip
        aDayLater();
        // The back-dated time; waiting until it grows shows that a check ran on this start, so the
        // null check below does not come before the reply.
        long before = preferences().getLong("version_last_check_millis", 0);
        ShadowAlertDialog.reset();
        Steps.fromStart();
        Steps.runUntil(() -> preferences().getLong("version_last_check_millis", 0) > before);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        serverListing("1.2.0");
        // Back-dated again, because the check just made stored the current time.
        aDayLater();
        Steps.fromStart();
        AlertDialog dialog = shownDialog();
        assertEquals(AppDriver.app().getString(R.string.version_change_minor_title), shadowOf(dialog).getTitle());
    }

    @Test
    public void aNewMajorVersionOffersOnlyTheUpdateAndKeepsTheDialogOpen() throws Exception {
        serverListing("2.0.0");
        CareLoginActivity login = Steps.fromStart();
        AlertDialog dialog = shownDialog();
        assertEquals(login.getString(R.string.version_change_major_title), shadowOf(dialog).getTitle());
        // For a major version the "next time" and skip buttons are hidden, so the negative
        // (update) button is the only choice.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        tap(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The dialog stays open after the update tap, so the user cannot get past it.
        assertTrue(dialog.isShowing());
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent's data ends with "id=" and the app's package name.
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=" + login.getPackageName()));
        // The default of -1 comes back, so no last-check time was stored for a major version.
        assertEquals(-1, preferences().getLong("version_last_check_millis", -1));
    }
}
