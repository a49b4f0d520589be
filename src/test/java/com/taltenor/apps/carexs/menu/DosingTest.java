/*
 * Tests the dosing schedule screen by reading its table as one string per medication, with a
 * server rule running around each test. table walks the whole view tree, and each view with the
 * medicationTable id becomes one row: the medication name, then its cells. loaded waits for the
 * server reply, draws a frame and reads the table. page taps a pager arrow and waits out the
 * slide, so the next read sees the new week.
 */
package com.taltenor.apps.carexs.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.drawer.DosingActivity;
import com.taltenor.apps.carexs.medicatie.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A tall, wide screen, so the whole week and every medication are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1600dp")
public class DosingTest {

    /**
     * Before each test the rule starts a server through AppDriver.startServer, and after the test
     * it stops that server.
     */
    @Rule
    public final Screens.Server server = new Screens.Server();

    /** The table's rows: medication, then per time its seven day cells ("-" when empty). */
    private static List<String> table(Activity activity) {
        List<String> rows = new ArrayList<>();
        table(activity.getWindow().getDecorView(), rows);
        return rows;
    }

    /**
     * The walk does not go down into a matched table, so each table gives exactly one row, in the
     * order its views appear.
     */
    private static void table(View view, List<String> rows) {
        if (view.getId() == R.id.medicationTable) {
            // The medication name is looked up from the table's grandparent, so this depends on
            // the row layout keeping both views under that same ancestor.
            StringBuilder row = new StringBuilder(((TextView) ((View) view.getParent().getParent()).findViewById(R.id.medicationName)).getText());
            ViewGroup cells = (ViewGroup) view;
            for (int i = 0; i < cells.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                Screens.texts(cells.getChildAt(i), texts);
                // Every eighth cell, starting at 0, begins a time group: its time cell and then
                // seven day cells. For example, the cells 08:00, 1, 1, 1 and four empty ones give
                // ", 08:00 1 1 1 - - - -". A cell with several texts joins them with "/".
                row.append(i % 8 == 0 ? ", " : " ").append(texts.isEmpty() ? "-" : String.join("/", texts));
            }
            rows.add(row.toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                table(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    private static List<String> loaded(DosingActivity dosing) throws InterruptedException {
        TextView empty = dosing.findViewById(R.id.emptyListTextView);
        // The wait also ends when the empty view stays visible with a different text, such as the
        // no-medication message.
        AppDriver.waitUntil(() -> !empty.isShown() || !empty.getText().toString().equals(dosing.getString(R.string.loading_message)));
        AppDriver.frame(dosing);
        return table(dosing);
    }

    /** Taps the day pager's arrow and lets the page slide. */
    private static void page(DosingActivity dosing, int arrow) {
        dosing.findViewById(arrow).performClick();
        AppDriver.frame(dosing);
        Screens.settle(dosing);
    }

    @Test
    public void theDosingScheduleShowsTheWeekFromTodayByMedicationGroup() throws Exception {
        DosingActivity dosing = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P1"), "Antistolling", "Doseerschema");
        // The week starts today, so the first day cells carry the doses. The as-needed row shows
        // "?" on every day.
        assertEquals(Arrays.asList("Metoprolol, 08:00 1 1 1 - - - -, 20:00 1 1 1 - - - -", "Acenocoumarol, 18:00 3 2 2 - - - -",
                "Omeprazol, 07:30 1 1 - - - - -", "Paracetamol, Z.n. ? ? ? ? ? ? ?"), loaded(dosing));
        String screen = AppDriver.screen(dosing);
        // This only checks that the group headings and the medications come in this order on the
        // screen.
        assertTrue(screen, screen.matches("(?s).*Baxter.*Metoprolol.*Los.*Acenocoumarol.*Omeprazol.*Zo nodig.*Paracetamol.*"));
    }

    @Test
    public void theWeeksBeforeAndAfterAndAPatientWithoutMedication() throws Exception {
        DosingActivity dosing = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P1"), "Antistolling", "Doseerschema");
        loaded(dosing);
        page(dosing, R.id.previousButton);
        // One week back, doses appear only on the last days of that week.
        assertEquals(Arrays.asList("Metoprolol, 08:00 - - - - - 1 1, 20:00 - - - - - 1 1", "Acenocoumarol, 18:00 - - - - - - 2",
                "Omeprazol, 07:30 - - - - - - 1", "Paracetamol, 14:00 - - - - - - 1, Z.n. ? ? ? ? ? ? ?"), loaded(dosing));
        page(dosing, R.id.nextButton);
        page(dosing, R.id.nextButton);
        // Two taps forward from the previous week lead to next week, where only the as-needed row
        // remains.
        assertEquals(Arrays.asList("Paracetamol, Z.n. ? ? ? ? ? ? ?"), loaded(dosing));

        DosingActivity none = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P3"), "Antistolling", "Doseerschema");
        // P3 has no medication, so no table is found at all and the empty view shows the message
        // instead.
        assertEquals(0, loaded(none).size());
        assertTrue(AppDriver.screen(none).contains("Geen medicatie voor Maria de Vries"));
    }
}
