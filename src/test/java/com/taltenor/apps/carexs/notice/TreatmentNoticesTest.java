/*
 * Tests TreatmentNoticesActivity, opened from the "Bijzonderheden" tile, for a viewer account and
 * a nurse account. The list is read as screen text and counted by whole lines. The form is a list
 * of notice types, where a row counts as ticked when its icon has a drawable, and each type's
 * editor opens in the drawer. Notices posted through NoticeScreens.post arrive in the middle of a
 * test, to check what the list shows after it reloads. sessionIsEmpty inspects the session notice
 * in the model store, which the form fills and which is checked again after a send. Because each
 * test starts and stops its own server, one test can stop it early to make a send fail.
 */
package com.taltenor.apps.carexs.notice;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.drawer.TreatmentNoticesActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.MedicationChangesNotice;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicationChange;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.carexs.stubserver.StandInServer;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.taltenor.apps.carexs.notice.NoticeScreens.drawer;
import static com.taltenor.apps.carexs.notice.NoticeScreens.tap;
import static com.taltenor.apps.carexs.notice.NoticeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The patient's treatment notices from the server (TreatmentNoticesActivity), each opening its day
 * read-only in the drawer, and the form that makes and sends a new notice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1200dp")
public class TreatmentNoticesTest {

    /**
     * Not final because aRefusedSendShowsTheErrorAndKeepsTheForm replaces it after stopping the
     * first server.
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

    private static Activity notices(String username, String password) throws Exception {
        Activity notices = NoticeScreens.tile(AppDriver.dashboard(username, password, "P1"), "Bijzonderheden");
        // tile returns a generic type without a check; this assertion makes the test fail plainly
        // if some other screen opened.
        assertTrue(notices instanceof TreatmentNoticesActivity);
        waitForList(notices);
        return notices;
    }

    private static void waitForList(Activity notices) throws InterruptedException {
        // The wait ends once emptyListTextView is not shown; frames then let the rows lay out
        // before the screen is read.
        AppDriver.waitUntil(() -> !notices.findViewById(R.id.emptyListTextView).isShown());
        NoticeScreens.frames(notices);
    }

    private static int count(String screen, String text) {
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches. For example, "a\n  X\nb\n  X\n" splits into "a", "b" and "", which
        // counts 2.
        return screen.split("\n  " + text + "\n", -1).length - 1;
    }

    private static boolean sessionIsEmpty() {
        for (NoticeV2 notice : AppDriver.app().getModelStore().getTreatmentNotice().getNotices()) {
            // Any slot with a non-negative type makes the session count as not empty.
            if (!notice.getType().isNegative()) {
                return false;
            }
        }
        return true;
    }

    /** The form's row of the type is ticked. */
    private static boolean ticked(Activity notices, String type) {
        RecyclerView rows = notices.findViewById(R.id.noticeTypesRecyclerView);
        // Only rows attached as children are checked, so the type's row must be on screen,
        // otherwise the AssertionError below is thrown.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (type.equals(NoticeScreens.text(rows.getChildAt(i), R.id.tn_title))) {
                // A row is ticked when its icon has any drawable and not ticked when the drawable
                // is null.
                return ((ImageView) rows.getChildAt(i).findViewById(R.id.tn_icon)).getDrawable() != null;
            }
        }
        throw new AssertionError(type + " is not in the form");
    }

    /** In the form: a general remark made in its editor and saved. */
    private static void remark(Activity notices, String remark) {
        // The tap is limited to noticeCreateContainer so that a listed notice with the same title
        // is not tapped instead.
        tap(notices, notices.findViewById(R.id.noticeCreateContainer), "Algemene opmerking");
        type(drawer(notices), R.id.tn_remark, remark);
        tap(notices, drawer(notices), "Opslaan");
    }

    @Test
    public void aListedNoticeOpensItsDayReadOnlyAndWithoutThePermissionThereIsNoForm() throws Exception {
        Activity notices = notices("viewer", "viewer123");
        String screen = AppDriver.screen(notices);
        for (String type : new String[]{"Bloeding", "Complicatie", "Medische ingreep", "Geplande vakantie", "Afwijking in gebruik"}) {
            // Each type must show exactly once as a whole line; the message carries the whole
            // screen to show what was there.
            assertEquals(screen, 1, count(screen, type));
        }
        assertTrue(screen.contains("Carla Visser"));
        assertFalse(screen.contains("Medicatiewijziging")); // P2's
        // Without the permission, the form's container is not shown at all.
        assertFalse(notices.findViewById(R.id.noticeCreateContainer).isShown());

        // Tapping the entry inside noticesRecyclerView opens its day in the drawer.
        tap(notices, notices.findViewById(R.id.noticesRecyclerView), "Bloeding");
        View day = drawer(notices);
        String detail = AppDriver.screen(notices);
        // The drawer's title is the date eight days back, formatted as "dd MMMM yyyy" in the app's
        // locale.
        assertEquals(new LocalDate().minusDays(8).toString("dd MMMM yyyy", AppDriver.app().getLocale()), NoticeScreens.text(day, R.id.tn_title));
        assertTrue(detail, detail.contains("Neusbloeding"));
        assertTrue(detail, detail.contains("Verkouden"));
        // Only viewing a day leaves every session slot negative.
        assertTrue(sessionIsEmpty());
    }

    @Test
    public void aNoticeMadeInTheFormIsSentOnItsOwnAndListed() throws Exception {
        Activity notices = notices("nurse", "nurse123");
        assertFalse(ticked(notices, "Algemene opmerking"));
        tap(notices, notices.findViewById(R.id.noticeCreateContainer), "Algemene opmerking");
        type(drawer(notices), R.id.tn_remark, "Valt vaak");

        // Meanwhile the notice of a measurement arrives, flattened as the wizard sends it.
        MedicationChangesNotice changes = new MedicationChangesNotice();
        changes.setCompoundNotices(new NoticeV2MedicationChange[]{change("Amoxicilline"), change("Prednison")});
        // Posted while the editor is still open, so the notice is on the server before the save
        // reloads the list.
        NoticeScreens.post(changes);

        // The editor's save reloads the list, and the form shows what was saved.
        tap(notices, drawer(notices), "Opslaan");
        waitForList(notices);
        String screen = AppDriver.screen(notices);
        assertEquals(screen, 2, count(screen, "Medicatiewijziging")); // the form's row and the list's
        // After the reload the form still shows the saved remark as ticked.
        assertTrue(ticked(notices, "Algemene opmerking"));

        // "Versturen" is searched only inside the form; the wait below ends when the sent remark
        // also shows in the list.
        tap(notices, notices.findViewById(R.id.noticeCreateContainer), "Versturen");
        // the form's row and now the list's
        AppDriver.waitUntil(() -> count(AppDriver.screen(notices), "Algemene opmerking") == 2);
        assertTrue(sessionIsEmpty());
        assertFalse(ticked(notices, "Algemene opmerking"));
        // Reads a page of size 1, and the test takes its only item as the notice just sent.
        TreatmentNoticeV2 sent = AppDriver.app().getServices().getTreatmentNotices("P1", null, null, 1, 1).toBlocking().first().getItems().get(0);
        // Like the wizard's send, the notice holds nine slots, with the remark in slot 8.
        assertEquals(9, sent.getNotices().length);
        assertEquals("Valt vaak", ((NoticeV2GeneralRemark) sent.getNotices()[8]).getRemark());
    }

    @Test
    public void aRefusedSendShowsTheErrorAndKeepsTheForm() throws Exception {
        Activity notices = notices("nurse", "nurse123");
        remark(notices, "Valt vaak");
        // With the server stopped, the send fails and the app shows its connection error as a
        // toast.
        server.stop(); // the server is gone
        tap(notices, notices.findViewById(R.id.noticeCreateContainer), "Versturen");
        // The wait polls until the latest toast's text equals this string exactly.
        AppDriver.waitUntil(() -> "Geen verbinding met de server".equals(ShadowToast.getTextOfLatestToast()));
        NoticeScreens.frames(notices);
        // After the failure the form keeps the remark ticked and the session still holds it.
        assertTrue(ticked(notices, "Algemene opmerking"));
        assertFalse(sessionIsEmpty());
        // Started again so that tearDown has a running server to stop.
        server = AppDriver.startServer(); // for tearDown
    }

    private static NoticeV2MedicationChange change(String name) {
        NoticeV2MedicationChange change = new NoticeV2MedicationChange();
        change.setMedicationName(name);
        return change;
    }
}
