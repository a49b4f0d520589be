package com.taltenor.apps.carexs.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.activities.PinActivity;
import com.taltenor.apps.carexs.medicatie.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Session steps as a user takes them: from the app's start to the login and PIN screens, typing. */
final class Steps {

    private Steps() {
    }

    /** The screen the launcher moves on to (login, or PIN with a token the server accepts). */
    static <T extends Activity> T fromStart() throws Exception {
        Activity launch = AppDriver.start(AppDriver.launcherIntent());
        nextStarted(launch);
        // The start screen goes once the next one opens, so back leaves the app.
        assertTrue("the start screen stays behind the next one", launch.isFinishing());
        return AppDriver.follow(launch);
    }

    /** Types the credentials and taps the login button. */
    static void typeLogin(CareLoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Logs in from the start and returns the PIN screen the login screen opens. */
    static PinActivity loggedIn(String username, String password) throws Exception {
        CareLoginActivity login = fromStart();
        typeLogin(login, username, password);
        nextStarted(login);
        return AppDriver.follow(login);
    }

    /** Types the digits into the PIN fields one by one, as focus moves on. */
    static void typePin(PinActivity pin, String digits) {
        int[] ids = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5};
        for (int i = 0; i < digits.length(); i++) {
            ((EditText) pin.findViewById(ids[i])).setText(digits.substring(i, i + 1));
        }
    }

    /**
     * Runs the main looper and moves its clock on (the login screen holds replies back up to 1 s,
     * the PIN fields clear after their shake) until the condition holds.
     */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs until the activity has started another one; returns that intent, left to follow. */
    static Intent nextStarted(Activity from) throws InterruptedException {
        runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity();
    }
}
