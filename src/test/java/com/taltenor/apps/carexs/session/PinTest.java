/*
 * Tests the PIN screen in each of its modes: creating a PIN after login, entering the stored PIN
 * at start, the lock screen opened from the dashboard, and logging out. Tests that need a stored
 * PIN put a token and PIN in place through AppDriver.login and AppPreferences before
 * Steps.fromStart; the others start from Steps.loggedIn. Outcomes are read from the next started
 * activity, from the PIN, attempt count and token in AppPreferences, and from toasts.
 */
package com.taltenor.apps.carexs.session;

import android.content.Intent;
import android.widget.ViewSwitcher;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.AppPreferences;
import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.PinActivity;
import com.taltenor.apps.carexs.activities.patient_search.PatientSearchActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN screen: creating a PIN after login, entering it at the start, as a lock screen, logging out. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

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
    public void aNewPinIsConfirmedAndContinuesToPatientSearch() throws Exception {
        PinActivity pin = Steps.loggedIn("nurse", "nurse123");
        Steps.typePin(pin, "24680");
        pin.findViewById(R.id.pin_button).performClick();
        // A valid five-digit PIN switches to the second child, which confirms the PIN was created;
        // firstButton then moves on to patient search.
        assertEquals(1, ((ViewSwitcher) pin.findViewById(R.id.pinViewSwitcher)).getDisplayedChild());
        assertTrue(AppDriver.screen(pin).contains(pin.getString(R.string.pin_activity_created_pin)));
        pin.findViewById(R.id.firstButton).performClick();
        assertTrue(AppDriver.follow(pin) instanceof PatientSearchActivity);
        assertEquals("24680", AppPreferences.getAuthPin(pin));
    }

    @Test
    public void aPinOfFewerThanFiveDigitsIsNotStored() throws Exception {
        PinActivity pin = Steps.loggedIn("nurse", "nurse123");
        Steps.typePin(pin, "2468");
        pin.findViewById(R.id.pin_button).performClick();
        assertEquals(pin.getString(R.string.pin_number_invalid), ShadowToast.getTextOfLatestToast());
        // A four-digit PIN stays on the first child and leaves no PIN stored.
        assertEquals(0, ((ViewSwitcher) pin.findViewById(R.id.pinViewSwitcher)).getDisplayedChild());
        assertNull(AppPreferences.getAuthPin(pin));
    }

    @Test
    public void theStoredPinUnlocksTheAppAtTheStart() throws Exception {
        AppDriver.login("nurse", "nurse123");
        // The PIN is stored before the start, so the screen checks against it.
        AppPreferences.setAuthPin(AppDriver.app(), "13579");
        PinActivity pin = Steps.fromStart();
        Steps.typePin(pin, "13579");
        assertTrue(AppDriver.follow(pin) instanceof PatientSearchActivity);
    }

    @Test
    public void wrongPinsCountDownTheAttemptsAndTheLastLogsOut() throws Exception {
        AppDriver.login("nurse", "nurse123");
        AppPreferences.setAuthPin(AppDriver.app(), "13579");
        // Starting from 6, each wrong PIN lowers the count by one: 5, 4, 3, 2, 1. The first two
        // show the plain message, the third shows 3 remaining and the fifth 1 remaining.
        AppPreferences.setAuthCount(AppDriver.app(), 6);
        PinActivity pin = Steps.fromStart();
        String[] shown = new String[5];
        for (int i = 0; i < 5; i++) {
            Steps.typePin(pin, "11111");
            shown[i] = ShadowToast.getTextOfLatestToast();
            Steps.runUntil(() -> pin.findViewById(R.id.editText1).hasFocus()); // the fields are cleared after their shake
        }
        String wrong = pin.getString(R.string.pin_number_incorrect);
        assertEquals(wrong, shown[0]);
        assertEquals(wrong, shown[1]);
        assertEquals(pin.getString(R.string.pin_number_incorrect_remaining_attempts, 3), shown[2]);
        assertEquals(pin.getString(R.string.pin_number_incorrect_remaining_attempts, 1), shown[4]);
        // After five wrong PINs nothing has been started and one attempt is left.
        assertNull(shadowOf(pin).getNextStartedActivity());
        assertEquals(1, AppPreferences.getAuthCount(pin));

        // The sixth wrong PIN uses the last attempt. It opens login with CLEAR_TASK and clears the
        // stored token.
        Steps.typePin(pin, "11111");
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(CareLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(AppPreferences.getAccessToken(pin));
    }

    @Test
    public void theLockScreenSwallowsBackAndClosesOnTheRightPin() throws Exception {
        AppPreferences.setAuthPin(AppDriver.app(), "13579");
        DashboardActivity dashboard = AppDriver.dashboard("nurse", "nurse123", "P1");
        // The dashboard's lock menu item starts the PIN screen with EXTRA_AS_LOCK_SCREEN set.
        shadowOf(dashboard).clickMenuItem(R.id.menu_action_lock);
        PinActivity lock = AppDriver.follow(dashboard);
        assertTrue(lock.getIntent().getBooleanExtra(PinActivity.EXTRA_AS_LOCK_SCREEN, false));
        // Back is swallowed on the lock screen, so only the right PIN finishes it.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        Steps.typePin(lock, "13579");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void logOutFromThePinScreen() throws Exception {
        PinActivity pin = Steps.loggedIn("nurse", "nurse123");
        // Logging out starts the login screen and clears the stored token.
        pin.findViewById(R.id.log_out_button).performClick();
        assertTrue(AppDriver.follow(pin) instanceof CareLoginActivity);
        assertNull(AppPreferences.getAccessToken(pin));
    }
}
