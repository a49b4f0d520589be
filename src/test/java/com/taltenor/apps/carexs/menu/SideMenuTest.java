/*
 * Robolectric tests of the side menu, each run under the Screens.Server rule. The first test opens
 * the notes screen from a dashboard and checks that the menu is shut and that a tap does not
 * navigate. It then opens the menu and walks the listed options, comparing each started activity
 * and its label. It follows the profile screen as it opens with the menu out and slides it shut,
 * then checks the client list and logout options. The second test reads the dashboard tiles to
 * check which sections a user and patient combination gets.
 */
package com.taltenor.apps.carexs.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.drawer.DrawerActivity;
import com.taltenor.apps.carexs.activities.drawer.NotesActivity;
import com.taltenor.apps.carexs.activities.drawer.ProfileActivity;
import com.taltenor.apps.carexs.medicatie.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Rule
    public final Screens.Server server = new Screens.Server();

    /**
     * The menu counts as open when the blur overlay is visible and holds a drawable. The method
     * also asserts that the sliding view is scrolled sideways exactly when the overlay is blurred,
     * so a menu that slides without blurring, or blurs without sliding, fails the test instead of
     * giving either answer.
     */
    private static boolean isOpen(Activity activity) {
        ImageView blur = activity.findViewById(R.id.blur_content);
        boolean blurred = blur.getVisibility() == View.VISIBLE && blur.getDrawable() != null;
        // The test takes the third ancestor of the main scroll view as the view that slides, and
        // treats any nonzero horizontal offset as open.
        int scrollX = ((View) activity.findViewById(R.id.scroll_main_content).getParent().getParent().getParent()).getScrollX();
        assertEquals("blur and scroll disagree", blurred, scrollX != 0);
        return blurred;
    }

    /**
     * Returns the next intent the activity started after tapping the item, or null if the tap
     * started nothing. getNextStartedActivity removes the intent from the shadow's queue, so a
     * later call does not see it again.
     */
    private static Intent tapped(Activity activity, String item) {
        Screens.tap(activity, item);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The greedy pattern removes everything up to the last dot, so a class name ending in
     * ".drawer.ProfileActivity" becomes "ProfileActivity". A null intent gives null, which is how
     * the test asserts that there was no navigation.
     */
    private static String screenOf(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void theSideMenuOpensBlurredShowsTheUserAndOpensEachScreen() throws Exception {
        // Logs in as the nurse for patient P1, then goes from the dashboard through Cliënt to
        // Notities.
        NotesActivity notes = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P1"), "Cliënt", "Notities");
        assertFalse(isOpen(notes));
        // While the menu is shut, tapping an option must start nothing.
        assertNull("closed in portrait the menu does not navigate", tapped(notes, "Profiel"));

        Screens.tapMenuButton(notes);
        assertTrue(isOpen(notes));
        assertTrue(AppDriver.screen(notes).contains("Anna de Vries\n  anna.devries@zorg.example\n"));

        Intent next = null;
        // Each row holds three values: the section header to tap first, the option text and the
        // expected activity's simple name. The header is null when the row's section is already
        // expanded. The Notities row expects null because that screen is already showing, so its
        // title is checked on notes itself.
        String[][] screens = {{"Medicatie", "Toedienen", "AdministrationActivity"}, {null, "Uitzetten", "PreparationActivity"},
                {null, "Overzicht", "MedicationOverviewActivity"}, {null, "Medicatielijst", "MedicationListActivity"},
                {"Antistolling", "INR-overzicht", "InrOverviewActivity"}, {null, "INR meten", "MeasurementsActivity"},
                {null, "Bijzonderheden", "TreatmentNoticesActivity"}, {null, "Doseerschema", "DosingActivity"},
                {null, "Behandelinfo", "TreatmentInformationActivity"}, {"Cliënt", "Notities", null}, {null, "Profiel", "ProfileActivity"}};
        // After the loop, next holds the last row's intent, for the profile screen, which the
        // later steps use.
        for (String[] screen : screens) {
            if (screen[0] != null) {
                Screens.tap(notes, screen[0]);
            }
            next = tapped(notes, screen[1]);
            // The option text is the assertion message, so a failure names the row.
            assertEquals(screen[1], screen[2], screenOf(next));
            // each screen's title is its menu option's
            assertEquals(screen[1], String.valueOf(next == null ? notes.getTitle() : notes.getPackageManager().getActivityInfo(next.getComponent(), 0).loadLabel(notes.getPackageManager())));
        }

        // The chosen screen starts with the menu open, then slides it shut.
        assertTrue(next.getBooleanExtra(DrawerActivity.OPEN_DRAWER_EXTRA, false));
        // Starting from that intent carries the open-drawer extra, so the new screen first appears
        // with its menu out.
        ProfileActivity profile = AppDriver.start(next);
        AppDriver.frame(profile);
        assertEquals("Profiel", ((TextView) profile.findViewById(R.id.topTitleTextView)).getText().toString());
        assertTrue(isOpen(profile));
        // After the slide settles, blur and scroll must both be back at rest.
        Screens.settle(profile);
        assertFalse(isOpen(profile));

        // The notes menu is still open from the loop, so this tap closes it and the next one
        // reopens it for the last two options.
        Screens.tapMenuButton(notes);
        assertFalse(isOpen(notes));
        Screens.tapMenuButton(notes);
        assertEquals("PatientSearchActivity", screenOf(tapped(notes, "Cliënten")));
        assertEquals("CareLoginActivity", screenOf(tapped(notes, "Uitloggen")));
        // Logging out must also clear the app's access token.
        assertNull(AppDriver.app().getAccessToken());
    }

    @Test
    public void theMenuHoldsWhatTheUserAndThePatientAllow() throws Exception {
        // On P1 each user sees just the sections their rights allow. For P4 the nurse loses
        // Antistolling because that patient is not anticoagulated.
        assertEquals("[Medicatie, Cliënt]", tiles(AppDriver.dashboard("noplan", "noplan123", "P1")));
        assertEquals("[Antistolling, Cliënt]", tiles(AppDriver.dashboard("nomeds", "nomeds123", "P1")));
        assertEquals("not anticoagulated", "[Medicatie, Cliënt]", tiles(AppDriver.dashboard("nurse", "nurse123", "P4")));
    }

    /**
     * Renders a frame first, then reads the option texts in order from the first child of the main
     * menu layout. The result is a list string such as "[Medicatie, Cliënt]".
     */
    private static String tiles(DashboardActivity dashboard) {
        AppDriver.frame(dashboard);
        List<String> titles = new ArrayList<>();
        ViewGroup list = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.mainMenuLayout)).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.optionTextView)).getText().toString());
        }
        return titles.toString();
    }
}
