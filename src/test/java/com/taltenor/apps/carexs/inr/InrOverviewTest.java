package com.taltenor.apps.carexs.inr;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.DashboardActivity;
import com.taltenor.apps.carexs.activities.drawer.InrOverviewActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.ManualReading;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.taltenor.apps.carexs.notice.TreatmentDayFragment;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.apps.carexs.views.TreatmentLineChart;
import com.taltenor.carexs.stubserver.StandInServer;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The INR overview of a patient, opened from the dashboard's anticoagulation tile.
 */
@RunWith(RobolectricTestRunner.class)
public class InrOverviewTest {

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
    public void daysAndChartShowTheLastYearScrollingBackLoadsOlderPeriodsAndADayOpensInTheDrawer() throws Exception {
        DashboardActivity dashboard = AppDriver.dashboard("nurse", "nurse123", "P1");
        // Both readings fall outside the first period, so they appear only once scrolling loads
        // older periods. Posting them before the overview opens puts them on the server before its
        // first request.
        post(1.8f, new DateTime().minusYears(2));
        post(4.1f, new DateTime().minusYears(6));
        AppDriver.tap(dashboard, "Antistolling");
        AppDriver.tap(dashboard, "INR-overzicht");
        InrOverviewActivity overview = AppDriver.follow(dashboard);
        RecyclerView days = overview.findViewById(R.id.overviewRecyclerView);
        TreatmentLineChart chart = overview.findViewById(R.id.inrLineChart);
        AppDriver.waitUntil(() -> days.getAdapter().getItemCount() > 0);
        layout();

        // The first period is the last year: five days, under a header for each of their months;
        // the puncture without an INR has no point in the chart, whose band is the plan's range.
        Set<String> months = new HashSet<>();
        for (int daysAgo : new int[]{1, 8, 15, 29, 50}) {
            months.add(new LocalDate().minusDays(daysAgo).toString("yyyy-MM"));
        }
        // One row per day plus one header per distinct month. For example, if the five days fall
        // in three months, 8 rows are expected.
        assertEquals(5 + months.size(), days.getAdapter().getItemCount());
        assertEquals(4, chart.getData().getDataSetByIndex(0).getEntries().size());
        assertEquals(2.5f, chart.getInrTherapeuticRange().getLow(), 0f);
        assertEquals(3.5f, chart.getInrTherapeuticRange().getHigh(), 0f);
        // Row 0 is the header of the newest month, so row 1 is yesterday's day.
        TextView yesterday = row(days, 1).findViewById(R.id.treatmentInrTextView);
        assertEquals("2,6", yesterday.getText().toString());
        assertEquals(ContextCompat.getColor(overview, R.color.colorOK), yesterday.getCurrentTextColor());
        // A week before that, a reading of 3.1 and a notice of a bleeding (another header row
        // between them when the month changed).
        LocalDate day = new LocalDate().minusDays(8);
        // If the day eight days back lies in an earlier month than yesterday, a header row sits
        // between them, so the row is at position 3 instead of 2.
        View row = row(days, day.getMonthOfYear() == new LocalDate().minusDays(1).getMonthOfYear() ? 2 : 3);
        assertEquals("3,1", text(row, R.id.treatmentInrTextView));
        assertEquals("1 bijzonderheid", text(row, R.id.treatmentNoticesTextView));

        // Scrolling to the end loads the periods before it, one at a time, until the value of six
        // years ago shows: two more days, each under its own header, and no day twice.
        AppDriver.waitUntil(() -> scrollToEnd(days) >= 9 + months.size());
        // Scrolling goes on after the target count is reached, so a further load would show up as
        // extra rows in the count below.
        for (int i = 0; i < 10; i++) {
            scrollToEnd(days);
            Thread.sleep(20);
        }
        assertEquals(9 + months.size(), days.getAdapter().getItemCount());
        // Six chart points: the four from the last year plus the two posted readings.
        assertEquals(6, chart.getData().getDataSetByIndex(0).getEntries().size());

        // row() first scrolls back to position 1, because the scrolling above moved that row off
        // screen.
        row(days, 1).performClick();
        layout();
        Fragment detail = overview.getSupportFragmentManager().findFragmentById(R.id.secondaryFragmentContainer);
        assertTrue(detail instanceof TreatmentDayFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) overview.findViewById(R.id.detailsDrawerLayout)).getDrawerLockMode(Gravity.RIGHT));
        String shown = allTexts(detail.getView());
        // Yesterday's reading is the manual one, so the detail shows its value together with the
        // manual-entry text.
        assertTrue(shown, shown.contains("2,6") && shown.contains("Handmatig ingevoerd"));
    }

    /**
     * Blocks until the server answers. An error response is stored too, so the wait ends and the
     * instanceof check fails instead of waiting until the timeout.
     */
    private static void post(float inr, DateTime at) throws InterruptedException {
        final Object[] result = new Object[1];
        AppDriver.app().getServices().postInrLabValue("P1", new ManualReading(inr, at), new ResultCallback<INRLabValue>() {
            @Override
            public void onResult(INRLabValue value) {
                result[0] = value;
            }

            @Override
            public void onErrorResponse(Response response) {
                result[0] = response;
            }
        });
        AppDriver.waitUntil(() -> result[0] != null);
        assertTrue(result[0] instanceof INRLabValue);
    }

    /** The texts of every text view in the view, shown or not (the drawer does not slide in here). */
    private static String allTexts(View view) {
        // A TextView ends the recursion. Any other view that is not a ViewGroup adds an empty
        // string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(allTexts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static int scrollToEnd(RecyclerView days) {
        // The count is returned after layout, so the caller sees rows that a period load added
        // during that pass.
        days.scrollToPosition(days.getAdapter().getItemCount() - 1);
        layout();
        return days.getAdapter().getItemCount();
    }

    private static View row(RecyclerView days, int position) {
        days.scrollToPosition(position);
        layout();
        // If no holder was laid out at that position after scrolling, this throws a
        // NullPointerException and fails the test.
        return days.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void layout() {
        // Advances the main looper clock by 50 ms, so delayed layout, scroll and reply callbacks
        // due in that time run before the test continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
