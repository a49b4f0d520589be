/*
 * Tests what the app opens at start and how the login form answers. A token stored through
 * AppDriver.login leads Steps.fromStart to the PIN screen in enter mode, unless a restarted server
 * no longer accepts it, in which case login opens. Logging in on the form stores a token and opens
 * the PIN screen in create mode. The last test walks one login screen through an empty form, a
 * wrong password, a user not allowed to view patients and a stopped server.
 */
package com.taltenor.apps.carexs.session;

import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.AppPreferences;
import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.activities.PinActivity;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start with a stored token, and logging in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void aStoredTokenOpensThePinScreenToEnterThePin() throws Exception {
        AppDriver.login("nurse", "nurse123");
        PinActivity pin = Steps.fromStart();
        // Without EXTRA_CREATE_NEW_PIN the PIN screen asks to enter the existing PIN.
        assertFalse(pin.getIntent().getBooleanExtra(PinActivity.EXTRA_CREATE_NEW_PIN, false));
        String screen = AppDriver.screen(pin);
        assertTrue(screen, screen.contains("Anna de Vries") && screen.contains(pin.getString(R.string.pin_activity_subtitle_enter_pin)));
    }

    @Test
    public void aStoredTokenTheServerNoLongerAcceptsOpensTheLoginScreen() throws Exception {
        AppDriver.login("nurse", "nurse123");
        server.stop(); // a restarted server has forgotten its sessions
        server = AppDriver.startServer();
        assertTrue(Steps.fromStart() instanceof CareLoginActivity);
    }

    @Test
    public void loggingInStoresTheTokenAndOpensThePinScreenToCreateAPin() throws Exception {
        CareLoginActivity login = Steps.fromStart();
        Steps.typeLogin(login, "nurse", "nurse123");
        Intent next = Steps.nextStarted(login);
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(PinActivity.EXTRA_CREATE_NEW_PIN, false));
        // The token is stored by the time the PIN screen is started.
        assertNotNull(AppPreferences.getAccessToken(login));
        PinActivity pin = AppDriver.follow(login);
        assertTrue(AppDriver.screen(pin).contains(pin.getString(R.string.pin_activity_subtitle_create_pin)));
    }

    @Test
    public void eachRefusedLoginShowsItsMessageAndStaysOnTheLoginScreen() throws Exception {
        CareLoginActivity login = Steps.fromStart();
        EditText username = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        View form = login.findViewById(R.id.login_form);

        Steps.typeLogin(login, "", "");
        // Empty fields are rejected at once, with no wait, and focus goes to the username field.
        assertEquals(login.getString(R.string.error_field_required), username.getError());
        assertEquals(login.getString(R.string.error_field_required), password.getError());
        assertTrue(username.hasFocus());

        Steps.typeLogin(login, "nurse", "wrong");
        // Right after submitting, the form is hidden and the earlier error cleared while the
        // request runs.
        assertEquals(View.GONE, form.getVisibility());
        assertNull(username.getError());
        // The refusal comes back asynchronously, so the test waits for the password error before
        // checking.
        Steps.runUntil(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_username_password), username.getError());
        assertEquals(login.getString(R.string.error_incorrect_username_password), password.getError());
        // A refused password runs one animation on each field, vibrates for 600 ms, moves focus to
        // the password and shows the form again.
        assertEquals(1, shadowOf(username).getAnimations().size());
        assertEquals(1, shadowOf(password).getAnimations().size());
        assertEquals(600, shadowOf((Vibrator) login.getSystemService(Vibrator.class)).getMilliseconds());
        assertTrue(password.hasFocus());
        assertEquals(View.VISIBLE, form.getVisibility());

        String notAllowed = login.getString(R.string.error_message_not_allowed_view_patients);
        Steps.typeLogin(login, "nopatients", "nopatients123");
        Steps.runUntil(() -> notAllowed.equals(ShadowToast.getTextOfLatestToast()));
        // A user who may not view patients gets a toast and keeps the typed username on a visible
        // form.
        assertEquals("nopatients", username.getText().toString());
        assertEquals(View.VISIBLE, form.getVisibility());

        server.stop();
        String noConnection = login.getString(R.string.error_no_connection);
        Steps.typeLogin(login, "nurse", "nurse123");
        Steps.runUntil(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, form.getVisibility());
        // Nothing was queued on this activity's shadow, so none of the four attempts started an
        // activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
