/*
 * Checks that a day's detail in the INR overview shows the details of each notice type. The test
 * builds a thrombosis, a hospital admission, a group of two medication changes and a general
 * remark, and posts them through NoticeScreens.post before the overview opens. It opens days by
 * tapping their day of month in the list. day closes any open detail first, can expand a group by
 * its time, and returns the screen text, which shows matches line by line. The days eight and
 * fifteen back check notices this test did not post, so they come from the server's own data.
 */
package com.taltenor.apps.carexs.notice;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.IntervalType;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.MedicationChangesNotice;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2HospitalAdmission;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicationChange;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Thrombosis;
import com.taltenor.carexs.stubserver.StandInServer;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.taltenor.apps.carexs.notice.NoticeScreens.drawer;
import static com.taltenor.apps.carexs.notice.NoticeScreens.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The notice views (notice/view holders) in a day's detail of the INR overview, each showing its
 * type's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1200dp")
public class NoticeViewsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the day's row in the overview; its detail opens in the drawer. With a group time, that group is expanded. */
    private static String day(Activity overview, int fromToday, String group) {
        // An open detail is closed and frames are let pass, so the drawer is hidden before the
        // next day is tapped and the text read afterwards belongs to that day.
        if (drawer(overview).isShown()) {
            drawer(overview).findViewById(R.id.closeView).performClick();
            NoticeScreens.frames(overview);
        }
        // The row is matched only by its day-of-month text: for example, fromToday -8 on the 20th
        // of a month gives "12". find scrolls the recycler row by row and takes the first shown
        // match.
        String dayOfMonth = String.valueOf(new LocalDate().plusDays(fromToday).getDayOfMonth());
        tap(overview, overview.findViewById(R.id.overviewRecyclerView), dayOfMonth);
        if (group != null) {
            // The group is found by its time text inside the drawer, for example "10:06", and the
            // tap expands it.
            tap(overview, drawer(overview), group);
        }
        return AppDriver.screen(overview);
    }

    private static void shows(String screen, String... texts) {
        for (String text : texts) {
            // The two-space indent and the trailing newline require a whole screen line equal to
            // the text, so "Been" does not match inside a longer line.
            assertTrue(text + " in\n" + screen, screen.contains("  " + text + "\n"));
        }
    }

    @Test
    public void eachNoticeShowsItsTypesDetails() throws Exception {
        NoticeV2Thrombosis thrombosis = new NoticeV2Thrombosis();
        thrombosis.setLocation(new NoticeV2Thrombosis.Location(NoticeV2Thrombosis.LocationType.LEG));
        thrombosis.setRemarks("Zwelling");
        // A closed-to-closed interval is expected as both dates joined by " - ", while the
        // admission's interval with no end is expected to show only its start date.
        thrombosis.setInterval(new DateInterval(IntervalType.CLOSED_TO_CLOSED, new LocalDate(2026, 3, 2), new LocalDate(2026, 3, 4)));
        NoticeV2HospitalAdmission admission = new NoticeV2HospitalAdmission();
        admission.setReason("Longontsteking");
        admission.setHospital("UMC");
        admission.setInterval(new DateInterval(IntervalType.CLOSED_TO_OPT_CLOSED, new LocalDate(2026, 3, 5), null));
        MedicationChangesNotice changes = new MedicationChangesNotice();
        NoticeV2MedicationChange change = new NoticeV2MedicationChange();
        change.setMedicationName("Amoxicilline");
        // The second change is built from the first through the constructor taking a change, then
        // renamed, so the group holds two changes and both names are expected on screen.
        changes.setCompoundNotices(new NoticeV2MedicationChange[]{change, new NoticeV2MedicationChange(change)});
        changes.getCompoundNotices()[1].setMedicationName("Prednison");
        NoticeV2GeneralRemark remark = new NoticeV2GeneralRemark();
        remark.setRemark("Valt vaak");

        DashboardActivity dashboard = AppDriver.dashboard("nurse", "nurse123", "P1");
        // Posted before the overview opens, so its first load already includes these notices.
        NoticeScreens.post(thrombosis, admission, changes, remark);
        Activity overview = NoticeScreens.tile(dashboard, "INR-overzicht");
        RecyclerView days = overview.findViewById(R.id.overviewRecyclerView);
        // The adapter fills asynchronously; waiting for at least one row keeps the first tap from
        // searching an empty list.
        AppDriver.waitUntil(() -> days.getAdapter().getItemCount() > 0);

        // today: only the posted notice, opened at once
        String screen = day(overview, 0, null);
        shows(screen, "Trombose", "Been", "Zwelling", "02 mrt. 2026 - 04 mrt. 2026", "Ziekenhuisopname", "Longontsteking",
                "UMC", "05 mrt. 2026", "Amoxicilline", "Prednison", "Algemene opmerking", "Valt vaak");

        screen = day(overview, -8, "10:06");
        shows(screen, "door Anna de Vries", "Bloeding", "Neus", "Korter dan 30 minuten", "Neusbloeding", "Complicatie", "Koorts", "Verkouden");
        // This day's detail must not show these texts anywhere, whether on a whole line or inside
        // one.
        assertFalse(screen.contains("Door een ongeval"));
        assertFalse(screen.contains("Diarree"));

        screen = day(overview, -15, "08:50");
        shows(screen, "Medische ingreep", "Tandarts", "Kiesextractie", "Overleg met de trombosedienst", "Geplande vakantie", "Spanje",
                "Spaans", "Afwijking in gebruik", MedicationFormatter.getInstance().formatDate(new LocalDate().minusDays(17)), "0");
    }
}
