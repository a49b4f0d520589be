/*
 * Tests the patient search list against the server: name search with rows loaded thirty a page
 * while scrolling, what a user without the plan permission sees, a session the server has lost,
 * opening a row, and the dashboard menu. type() waits for the previous search to show a result
 * before entering new text, scrollToEnd forces a layout at the last row so the next page is asked
 * for, and settle() gives late responses time to arrive. names() binds every row itself to read
 * names, and load() and menu() call the app's services and MenuBuilder directly rather than
 * through the screen.
 */
package com.taltenor.apps.carexs.patient;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.BaseAppActivity;
import com.taltenor.apps.carexs.activities.CareLoginActivity;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.patient_search.PatientSearchActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MenuBuilder;
import com.taltenor.apps.carexs.model.core.MenuOption;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.patient.PatientJSON;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Patient search by name and opening a patient from the list, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PatientSearchTest {

    /**
     * Started fresh for each test; restarting it in a test drops the sessions it knew.
     */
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
    public void typingANameListsTheMatchesThirtyAPageUntilTheLast() throws Exception {
        PatientSearchActivity search = AppDriver.patientSearch("nurse", "nurse123");
        assertEquals("Zoek cliënt", ((EditText) search.findViewById(R.id.topTitleEditText)).getHint().toString());
        RecyclerView list = search.findViewById(R.id.patientsRecyclerView);
        type(search, "jansen");
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(AppDriver.screen(search).contains("Pieter Jansen\n  27 januari 1943"));

        // "e" matches 35 patients for this user: 30 on the first page, 5 more after one scroll,
        // and a further scroll plus settle must add nothing.
        type(search, "e");
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 30);
        scrollToEnd(list);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 35);
        scrollToEnd(list);
        settle();
        // A set of names the same size as the item count shows that no row came in twice, for
        // example from a page loaded twice.
        assertEquals(35, new HashSet<>(names(list)).size());
        assertEquals(35, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutThePlanPermissionOnlyPatientsInCareAndAnEmptyResultShowsAsEmpty() throws Exception {
        PatientSearchActivity search = AppDriver.patientSearch("noplan", "noplan123");
        RecyclerView list = search.findViewById(R.id.patientsRecyclerView);
        TextView empty = search.findViewById(R.id.emptyPatientsListTextView);
        // This user has no scan bar on the search screen.
        assertEquals(View.GONE, search.findViewById(R.id.scanActionBar).getVisibility());
        type(search, "Wolters");
        // With zero results the empty text becomes visible, and the list must hold no rows.
        AppDriver.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(search.getString(R.string.client_search_no_result), empty.getText().toString());

        type(search, "e");
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 30);
        assertEquals(View.GONE, empty.getVisibility());
        scrollToEnd(list);
        // The same "e" gives 31 rows for this user, and none of the four patients below appears
        // among them.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 31);
        // deceased, temporarily out of care, care ended, care not yet started
        for (String name : new String[] {"Sophia Wolters", "Bernardus Verhoeven", "Trijntje Smits", "Gijsbert de Jong"}) {
            assertFalse(name, names(list).contains(name));
        }
    }

    @Test
    public void aNewSearchAfterScrollingToTheEndLoadsEachPageOnce() throws Exception {
        PatientSearchActivity search = AppDriver.patientSearch("nurse", "nurse123");
        RecyclerView list = search.findViewById(R.id.patientsRecyclerView);
        // Before any text is typed the list already fills, 30 rows and then 36 after one scroll.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 30);
        scrollToEnd(list);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 36);

        type(search, "e");
        // Waiting for at least 35 rather than exactly 35 lets a stray page from the old search
        // show up as extra rows in the counts below.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() >= 35);
        scrollToEnd(list);
        settle();
        assertEquals(35, list.getAdapter().getItemCount());
        assertEquals(35, new HashSet<>(names(list)).size());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsReturnsToLogin() throws Exception {
        PatientSearchActivity search = AppDriver.patientSearch("nurse", "nurse123");
        // The restarted server no longer knows the token, so the next request is refused. The app
        // then opens login with CLEAR_TASK, shows the 401 message and clears the stored token.
        server.stop();
        server = AppDriver.startServer();
        type(search, "Bakker");
        // The search request is asynchronous, so the test waits until some activity start is
        // queued.
        AppDriver.waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent login = shadowOf(search).getNextStartedActivity();
        assertEquals(CareLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(search.getString(R.string.error_message_401), ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.app().getAccessToken());
    }

    @Test
    public void tappingARowLoadsThePatientAndOpensItsDashboard() throws Exception {
        PatientSearchActivity search = AppDriver.patientSearch("nurse", "nurse123");
        RecyclerView list = search.findViewById(R.id.patientsRecyclerView);
        type(search, "Bakker");
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Idling lets the RecyclerView lay out its one row before getChildAt(0) reads it.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).performClick();
        AppDriver.waitUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        // peek leaves the intent queued, where get would remove it, before AppDriver.follow below.
        Intent intent = shadowOf(search).peekNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("P1", intent.<Patient>getParcelableExtra(BaseAppActivity.EXTRA_PATIENT).getId());
        ArrayList<MenuOption> menu = intent.getParcelableArrayListExtra(BaseAppActivity.EXTRA_MENU_OPTIONS);
        // For this user and patient, the menu holds these three groups in this order.
        assertEquals("[Medicatie, Antistolling, Cliënt]", titles(menu).toString());
        DashboardActivity dashboard = AppDriver.follow(search);
        assertTrue(AppDriver.screen(dashboard).contains("Johanna Bakker"));
    }

    @Test
    public void theDashboardMenuHoldsTheGroupsWithChildrenTheUserAndPatientAllow() throws Exception {
        // not anticoagulated, no plan permission, no medication permissions
        assertEquals("[Medicatie, Cliënt]", menu("nurse", "P4"));
        assertEquals("[Medicatie, Cliënt]", menu("noplan", "P1"));
        assertEquals("[Antistolling, Cliënt]", menu("nomeds", "P1"));
    }

    /** Types once the list shows the result of what was typed before. */
    private static void type(PatientSearchActivity search, String text) throws InterruptedException {
        RecyclerView list = search.findViewById(R.id.patientsRecyclerView);
        View empty = search.findViewById(R.id.emptyPatientsListTextView);
        // Waiting for rows or the empty text keeps new text from going in while the last search is
        // still loading. Otherwise a later count check could be satisfied by the stale result.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE);
        EditText box = search.findViewById(R.id.topTitleEditText);
        box.requestFocus();
        box.setText(text);
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolls to the last row, then forces a measure and layout pass at the list's current
        // size so the scroll reaches the views, and idles again for anything that pass posts.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets any request still going arrive. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of idling with a 10 ms sleep give responses from other threads about 300
        // ms to arrive and be handled.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The names of all rows, bound one by one as scrolling would. */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder per position, outside the list's own layout, reads
            // rows that are off screen too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.patientNameTextView)).getText().toString());
        }
        return names;
    }

    private static List<String> titles(List<MenuOption> options) {
        List<String> titles = new ArrayList<>();
        for (MenuOption option : options) {
            titles.add(option.getTitle());
        }
        return titles;
    }

    private static String menu(String user, String patientId) throws Exception {
        // Each test user's password is the username plus "123", as with nurse and nurse123.
        UserProfile profile = AppDriver.login(user, user + "123");
        return titles(MenuBuilder.buildMenu(AppDriver.app(), profile, load(patientId))).toString();
    }

    /** The patient as the server has it. */
    static Patient load(String id) throws InterruptedException {
        // getPatient is handed a Patient built from JSON with only the id set, and the full
        // patient comes back through the callback.
        PatientJSON json = new PatientJSON();
        json.id = id;
        // A one-element array lets the anonymous callback hand its result out, since a local it
        // captures must be effectively final.
        final Patient[] loaded = new Patient[1];
        AppDriver.app().getServices().getPatient(Patient.fromJson(json), new ResultCallback<Patient>() {
            @Override
            public void onResult(Patient patient) {
                loaded[0] = patient;
            }

            @Override
            public void onErrorResponse(Response response) {
            }
        });
        AppDriver.waitUntil(() -> loaded[0] != null);
        return loaded[0];
    }
}
