/*
 * Tests DashboardActivity for a nurse account: the header text, the tile groups, the tiles that
 * stay locked when the patient cannot be refreshed, and the toolbar's address, lock and search
 * items. Its own tap and find work unlike NoticeScreens: tap idles the main looper, finds the
 * first shown TextView with the exact title, climbs to the enclosing optionLayout and clicks it,
 * with no frame loop. Activities the dashboard starts are checked through the next started intent
 * that Robolectric records, not by running them.
 */
package com.taltenor.apps.carexs.patient;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.PinActivity;
import com.taltenor.apps.carexs.activities.drawer.MeasurementsActivity;
import com.taltenor.apps.carexs.activities.patient_search.PatientSearchActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The patient's dashboard: header, tiles and toolbar items, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theDashboardShowsThePatientAndTheTilesThePermissionsAllow() throws Exception {
        DashboardActivity dashboard = AppDriver.dashboard("nurse", "nurse123", "P1");
        // Age is the number of whole years Period counts up to today; the day before the birthday,
        // it is one less than the difference of the years.
        int age = Period.between(LocalDate.of(1940, 3, 13), LocalDate.now()).getYears();
        String screen = AppDriver.screen(dashboard);
        // The header lines and the group titles must appear as consecutive screen lines in exactly
        // this order.
        assertTrue(screen, screen.contains("Dashboard\n  Adres\n  Vergrendelen\n  Johanna Bakker\n  13 mrt. 1940\n  " + age + " jaar\n  Medicatie\n  Antistolling\n  Cliënt\n"));

        tap(dashboard, "Antistolling");
        // Opening the group must list its tiles as consecutive lines in this order.
        assertTrue(AppDriver.screen(dashboard).contains("Antistolling\n  INR-overzicht\n  INR meten\n  Bijzonderheden\n  Doseerschema\n  Behandelinfo\n"));
        // the tiles open once the patient is refreshed from the server
        AppDriver.waitUntil(() -> {
            // The tap is repeated inside the wait until a start is recorded; peek leaves the
            // intent in place for getNextStartedActivity below.
            tap(dashboard, "INR meten");
            return shadowOf(dashboard).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MeasurementsActivity.class.getName(), next.getComponent().getClassName());
        // The patient is passed as a parcelable extra, and its id must be the one the dashboard
        // was opened for.
        assertEquals("P1", next.<Patient>getParcelableExtra(BaseAppActivity.EXTRA_PATIENT).getId());
    }

    @Test
    public void theHeaderShowsACareStatusOtherThanInCare() throws Exception {
        // The care status line must directly follow the age line.
        assertTrue(AppDriver.screen(AppDriver.dashboard("nurse", "nurse123", "P34")).contains("Bernardus Verhoeven\n  16 okt. 1946\n  "
                + Period.between(LocalDate.of(1946, 10, 16), LocalDate.now()).getYears() + " jaar\n  Tijdelijk uit zorg\n"));
        assertTrue(AppDriver.screen(AppDriver.dashboard("nurse", "nurse123", "P33")).contains(" jaar\n  Overleden\n"));
    }

    @Test
    public void theTilesStayLockedWhenThePatientCannotBeRefreshed() throws Exception {
        PatientSearchActivity search = AppDriver.patientSearch("nurse", "nurse123");
        // openDashboard only records the intent; the test starts that intent itself after stopping
        // the server.
        search.openDashboard(PatientSearchTest.load("P1"));
        Intent intent = shadowOf(search).getNextStartedActivity();
        server.stop();
        // Started while the server is down, so the patient refresh fails.
        DashboardActivity dashboard = AppDriver.start(intent);
        AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast must show the app's error_no_connection string.
        assertEquals(dashboard.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
        tap(dashboard, "Medicatie");
        tap(dashboard, "Toedienen");
        // With the refresh failed, tapping a tile starts no activity.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // a session the server no longer knows goes back to the login screen
        server = AppDriver.startServer();
        // The same intent is started again against the newly started server.
        DashboardActivity again = AppDriver.start(intent);
        AppDriver.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(CareLoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Going back to the login screen also clears the access token.
        assertNull(AppDriver.app().getAccessToken());
    }

    @Test
    public void theAddressLockAndSearchItems() throws Exception {
        DashboardActivity dashboard = AppDriver.dashboard("nurse", "nurse123", "P1");
        // a map app on the device
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.MapActivity");
        // A geo VIEW filter with the default category is registered for a map activity, so that a
        // geo: view intent has an activity to resolve to in the shadow package manager.
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(dashboard.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(dashboard.getPackageManager()).addIntentFilterForActivity(maps, geo);

        dashboard.findViewById(R.id.menu_action_patient_address).performClick();
        // The popup is taken as the latest popup window the application shadow recorded.
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Lindelaan 71, 3511 AA Utrecht", ((TextView) popup.getContentView().findViewById(R.id.getAddressTextView)).getText().toString());
        // Clicking the popup's content starts the map intent.
        popup.getContentView().performClick();
        Intent map = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The query in the geo URI is built from the address's parts and compared literally.
        assertEquals("geo:0,0?q=71,Lindelaan,3511+AA,Utrecht", map.getDataString());

        dashboard.findViewById(R.id.menu_action_lock).performClick();
        Intent lock = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), lock.getComponent().getClassName());
        // The default is false, so a missing extra also fails this check.
        assertTrue(lock.getBooleanExtra(PinActivity.EXTRA_AS_LOCK_SCREEN, false));

        // After PatientScanTest.up, the next started activity must be the patient search, carrying
        // the logged-in user's profile.
        PatientScanTest.up(dashboard);
        Intent search = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PatientSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("anna.devries@zorg.example", search.<UserProfile>getParcelableExtra(PatientSearchActivity.APP_USER_EXTRA).getEmail());
    }

    /** Taps the dashboard option with this title. */
    private static void tap(Activity activity, String title) {
        // Idling first runs pending posted work, so the views show their current state before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(activity.getWindow().getDecorView(), title);
        // The option to click is the ancestor whose id is optionLayout, not the matching text view
        // itself.
        while (view.getId() != R.id.optionLayout) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling again runs the work the click posted, such as the start of another activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Only a shown TextView whose whole text equals the title matches; the first match found
        // depth-first in child order is returned.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
