/*
 * Drives the notice step of the measurement wizard in Robolectric, against a server that AppDriver
 * starts before each test and stops after it. wizardWithMeasurement reaches the step by saving a
 * venous puncture, and remark answers "Ja" and saves a general remark in the drawer's editor.
 * noticeTabDone reads the second tab's checkmark, send taps "Versturen" and waits for the
 * redirect, and serverNotices reads back what the server stored. The single test moves the step
 * through its states one after another, so each assertion depends on the taps before it.
 */
package com.taltenor.apps.carexs.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.MeasurementsRedirectActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.carexs.stubserver.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import static com.taltenor.apps.carexs.notice.NoticeScreens.drawer;
import static com.taltenor.apps.carexs.notice.NoticeScreens.fromDashboard;
import static com.taltenor.apps.carexs.notice.NoticeScreens.tap;
import static com.taltenor.apps.carexs.notice.NoticeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notice step of the measurement wizard: no notice, or notice types filled in; the step is
 * marked done and the send step sends the notice with the measurement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1200dp")
public class NoticeStepTest {

    /**
     * Kept so that tearDown can stop the server that setUp started.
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

    /** A venous puncture as the measurement, which moves the wizard to the notice step. */
    static Activity wizardWithMeasurement() throws Exception {
        // Each NoticeScreens.tap lets frames pass afterwards, so the next tap finds the screen
        // already laid out.
        Activity wizard = fromDashboard("INR meten");
        tap(wizard, "Venapunctie");
        // The search for "Opslaan" is limited to venousPunctureView, so find matches that view's
        // button and not the first "Opslaan" elsewhere in the decor view.
        tap(wizard, wizard.findViewById(R.id.venousPunctureView), "Opslaan");
        return wizard;
    }

    /** Yes, then a general remark filled in and saved. */
    private static void remark(Activity wizard, String remark) {
        tap(wizard, "Ja");
        tap(wizard, "Algemene opmerking");
        // type sets the text directly on the editor's field in the drawer, without key events.
        type(drawer(wizard), R.id.tn_remark, remark);
        tap(wizard, drawer(wizard), "Opslaan");
    }

    private static boolean noticeTabDone(Activity wizard) {
        TabLayout tabs = wizard.findViewById(R.id.measurementsTabLayout);
        // Tab index 1 is the notice step's tab, and its custom view holds the checkmark image.
        ImageView mark = tabs.getTabAt(1).getCustomView().findViewById(R.id.checkmarkImageView);
        // The step counts as done only when the drawable was created from icon_checkmark; any
        // other drawable means not done.
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.icon_checkmark;
    }

    private static List<TreatmentNoticeV2> serverNotices() {
        // Reads the first page, with 50 items and null for both filter arguments.
        // toBlocking().first() blocks until the first emission arrives, and the test takes item 0
        // as the notice it just sent.
        return AppDriver.app().getServices().getTreatmentNotices("P1", null, null, 1, 50).toBlocking().first().getItems();
    }

    private static void send(Activity wizard) throws Exception {
        tap(wizard, wizard.findViewById(R.id.sendButton), "Versturen");
        AppDriver.waitUntil(() -> {
            // Each poll moves the main looper on by 100 ms so the send's posted callbacks run.
            // getNextStartedActivity consumes the intent, and the wait ends only on
            // MeasurementsRedirectActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(wizard).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MeasurementsRedirectActivity.class.getName());
        });
    }

    @Test
    public void theStepIsDoneByNoOrByANoticeWhichIsSentWithTheMeasurement() throws Exception {
        Activity wizard = wizardWithMeasurement();
        tap(wizard, "Nee");
        assertTrue(noticeTabDone(wizard));
        assertTrue(AppDriver.screen(wizard).contains("Geen bijzonderheden"));

        // a notice begun and cancelled is dropped, and the question shows again
        remark(wizard, "Valt vaak");
        tap(wizard, wizard.findViewById(R.id.treatmentNoticeCreateLayout), "Annuleren");
        // Index 8 is the general remark's slot, the same index checked in the sent notice below;
        // after the cancel it has a negative type again.
        assertTrue(AppDriver.app().getModelStore().getTreatmentNotice().getNotices()[8].getType().isNegative());
        assertFalse(noticeTabDone(wizard));
        // Send stays disabled until the step is done again.
        assertFalse(wizard.findViewById(R.id.sendButton).isEnabled());

        remark(wizard, "Duizelig");
        // "Doorgaan" confirms the saved remark, which marks the tab done and enables send.
        tap(wizard, "Doorgaan");
        assertTrue(noticeTabDone(wizard));
        assertTrue(wizard.findViewById(R.id.sendButton).isEnabled());
        send(wizard);
        NoticeV2[] sent = serverNotices().get(0).getNotices();
        // The sent notice carries all nine slots, not only the filled one, with the remark in slot
        // 8.
        assertEquals(9, sent.length);
        assertEquals("Duizelig", ((NoticeV2GeneralRemark) sent[8]).getRemark());
    }
}
