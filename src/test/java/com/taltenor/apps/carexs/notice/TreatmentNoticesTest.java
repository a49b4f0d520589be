package com.taltenor.apps.carexs.notice;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.drawer.TreatmentNoticesActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.MedicationChangesNotice;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicationChange;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.taltenor.apps.carexs.notice.NoticeScreens.drawer;
import static com.taltenor.apps.carexs.notice.NoticeScreens.fromDashboard;
import static com.taltenor.apps.carexs.notice.NoticeScreens.tap;
import static com.taltenor.apps.carexs.notice.NoticeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The patient's treatment notices from the server (TreatmentNoticesActivity), each opening in its
 * editor in the drawer, and the list reloaded after an editor closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1200dp")
public class TreatmentNoticesTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity notices() throws Exception {
        Activity notices = fromDashboard("Bijzonderheden");
        assertTrue(notices instanceof TreatmentNoticesActivity);
        waitForList(notices);
        return notices;
    }

    private static void waitForList(Activity notices) throws InterruptedException {
        AppDriver.waitUntil(() -> !notices.findViewById(R.id.emptyListTextView).isShown());
        NoticeScreens.frames(notices);
    }

    private static int count(String screen, String text) {
        return screen.split("\n  " + text + "\n", -1).length - 1;
    }

    @Test
    public void theNoticesOfThePatientAreListedAndEachOpensInItsEditor() throws Exception {
        Activity notices = notices();
        String screen = AppDriver.screen(notices);
        for (String type : new String[]{"Bloeding", "Complicatie", "Medische ingreep", "Geplande vakantie", "Afwijking in gebruik"}) {
            assertEquals(screen, 1, count(screen, type));
        }
        assertTrue(screen.contains("Carla Visser"));
        assertFalse(screen.contains("Medicatiewijziging")); // P2's

        tap(notices, notices.findViewById(R.id.noticesRecyclerView), "Bloeding");
        View editor = drawer(notices);
        assertEquals("Neusbloeding", text(editor, R.id.tn_details));
        assertTrue(editor.findViewById(R.id.tn_delete).isShown());
    }

    @Test
    public void afterAnEditorClosesTheListIsReloadedWithCompoundNoticesInOneRow() throws Exception {
        Activity notices = notices();
        // The seed's complication has an open interval, which needs no end to be saved.
        tap(notices, notices.findViewById(R.id.noticesRecyclerView), "Complicatie");

        // Meanwhile the notice of a measurement arrives, flattened as the wizard sends it.
        MedicationChangesNotice changes = new MedicationChangesNotice();
        changes.setCompoundNotices(new NoticeV2MedicationChange[]{change("Amoxicilline"), change("Prednison")});
        NoticeScreens.post(changes);
        assertEquals(2, AppDriver.app().getServices().getTreatmentNotices2("P1", null, null, 1, 1).toBlocking().first()
                .getItems().get(0).getNotices().length);

        tap(notices, drawer(notices), "Opslaan");
        waitForList(notices);
        String screen = AppDriver.screen(notices);
        assertEquals(screen, 1, count(screen, "Medicatiewijziging"));

        tap(notices, notices.findViewById(R.id.noticesRecyclerView), "Medicatiewijziging");
        ViewGroup rows = drawer(notices).findViewById(R.id.noticesLayout);
        assertEquals(2, rows.getChildCount());
        assertEquals("Prednison", text(rows.getChildAt(1), R.id.tn_medication_name));
    }

    private static NoticeV2MedicationChange change(String name) {
        NoticeV2MedicationChange change = new NoticeV2MedicationChange();
        change.setMedicationName(name);
        return change;
    }
}
