package com.taltenor.apps.carexs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.patient_search.PatientSearchActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.patient.PatientJSON;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.carexs.stubserver.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import retrofit2.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: runs the app in Robolectric against the stand-in server on the port of the app's
 * first test server, starts activities as the app starts them and reads what a screen shows.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** The stand-in server with the seed data, on the port of the app's first test server. */
    public static StandInServer startServer() throws Exception {
        String url = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.app_test_servers)[0];
        return StandInServer.start(Uri.parse(url).getPort(), "stubs/server/seed-data.json");
    }

    /** Logs in through the app's services as CareLoginActivity does, and returns the profile. */
    public static UserProfile login(String username, String password) throws InterruptedException {
        final Object[] result = new Object[1];
        app().getServices().login(username, password, new ResultCallback<String>() {
            @Override
            public void onResult(String token) {
                app().setAccessToken(token);
                app().getServices().getCurrentUser(new ResultCallback<UserProfile>() {
                    @Override
                    public void onResult(UserProfile profile) {
                        result[0] = profile;
                    }

                    @Override
                    public void onErrorResponse(Response response) {
                        result[0] = response;
                    }
                });
            }

            @Override
            public void onErrorResponse(Response response) {
                result[0] = response;
            }
        });
        waitUntil(() -> result[0] != null);
        assertTrue("login failed: " + result[0], result[0] instanceof UserProfile);
        return (UserProfile) result[0];
    }

    /** Logs in and opens patient search, as the PIN screen does after the PIN. */
    public static PatientSearchActivity patientSearch(String username, String password) throws Exception {
        UserProfile user = login(username, password);
        app().disableNotify(); // as the PIN screen does once the PIN is entered
        Intent intent = new Intent(app(), PatientSearchActivity.class);
        intent.putExtra(PatientSearchActivity.APP_USER_EXTRA, user);
        return start(intent);
    }

    /** Logs in, loads the patient and opens its dashboard from patient search, as a tap on a row does. */
    public static DashboardActivity dashboard(String username, String password, String patientId) throws Exception {
        PatientSearchActivity search = patientSearch(username, password);
        final Patient[] loaded = new Patient[1];
        app().getServices().getPatient(patientOf(patientId), new ResultCallback<Patient>() {
            @Override
            public void onResult(Patient patient) {
                loaded[0] = patient;
            }

            @Override
            public void onErrorResponse(Response response) {
            }
        });
        waitUntil(() -> loaded[0] != null);
        search.openDashboard(loaded[0]);
        DashboardActivity dashboard = follow(search);
        // The tiles open their screens once the dashboard has refreshed the patient from the server.
        Fragment tiles = dashboard.getSupportFragmentManager().findFragmentById(R.id.mainMenuLayout);
        Field suppressed = tiles.getClass().getDeclaredField("suppressNavigation");
        suppressed.setAccessible(true);
        waitUntil(() -> {
            try {
                return !suppressed.getBoolean(tiles);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        return dashboard;
    }

    private static Patient patientOf(String id) {
        PatientJSON json = new PatientJSON();
        json.id = id;
        return Patient.fromJson(json);
    }

    public static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** The intent of the launcher activity, as the manifest names it. */
    public static Intent launcherIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity that the given one started last, started in turn; fails when there is none. */
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started from " + from.getClass().getSimpleName(), next != null);
        return start(next);
    }

    /** Runs the main looper until the condition holds, so that server replies are delivered. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The activity's name and the texts of its visible text views, one a line. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                sb.append("  ").append(text).append('\n');
            } else if (hint != null && hint.length() > 0) {
                sb.append("  [").append(hint).append("]\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }

    /** Taps the shown view with the given text (or its nearest clickable parent), as a user does. */
    public static void tap(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) { // a list row goes through its list
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // A touch reaches only a row that the list's adapter enables.
            assertTrue("a touch does not reach " + text, ((ListAdapter) list.getAdapter()).isEnabled(list.getPositionForView(view)));
            list.performItemClick(view, list.getPositionForView(view), list.getItemIdAtPosition(list.getPositionForView(view)));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    /**
     * Runs what is due on the main looper, then measures, lays out and draws the window as the next frame does
     * (drawing runs scroll animations), telling the scroll listeners when a view scrolled.
     */
    public static void frame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        if (attachInfo != null && ReflectionHelpers.<Boolean>getField(attachInfo, "mViewScrollChanged")) {
            ReflectionHelpers.setField(attachInfo, "mViewScrollChanged", false);
            ReflectionHelpers.callInstanceMethod(decor.getViewTreeObserver(), "dispatchOnScrollChanged");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
