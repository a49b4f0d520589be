/*
 * Robolectric tests of the treatment information screen, reached from the dashboard through
 * Antistolling and then Behandelinfo. info opens the screen for a patient and polls until the
 * first text is filled and an awaited text appears. It then pauses, renders a frame and returns
 * the six texts that texts joins with " | ". The expected strings build their dates with day, so
 * they follow today's date and the app's locale.
 */
package com.taltenor.apps.carexs.menu;

import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.drawer.TreatmentInformationActivity;
import com.taltenor.apps.carexs.medicatie.R;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TreatmentInfoTest {

    @Rule
    public final Screens.Server server = new Screens.Server();

    /**
     * The order of these ids fixes the order of the fields in the joined string that the
     * assertions compare.
     */
    private static final int[] TEXTS = {R.id.latestMeasurementTextView, R.id.inrRangeTextView, R.id.medicationNameTextView,
            R.id.thrombosisTeamTextView, R.id.clientStatusTextView, R.id.lastUpdatedTextView};

    /** Latest measurement, range, medication, thrombosis service, status and last update. */
    private static String texts(TreatmentInformationActivity info) {
        StringBuilder texts = new StringBuilder();
        for (int id : TEXTS) {
            // The separator goes only between texts, so an empty text leaves two spaces between
            // bars, as in " |  | ".
            texts.append(texts.length() > 0 ? " | " : "").append(((TextView) info.findViewById(id)).getText());
        }
        return texts.toString();
    }

    /** The texts once the latest measurement and the awaited text have come. */
    private static String info(String patientId, String waitFor) throws Exception {
        TreatmentInformationActivity info = Screens.open(AppDriver.dashboard("nurse", "nurse123", patientId), "Antistolling", "Behandelinfo");
        // A joined string that starts with " |" means the latest-measurement text is still empty.
        // Both conditions are needed because the texts can be filled at different moments.
        AppDriver.waitUntil(() -> !texts(info).startsWith(" |") && texts(info).contains(waitFor));
        // Time for a late reply to (wrongly) change a text.
        Thread.sleep(300);
        AppDriver.frame(info);
        return texts(info);
    }

    /**
     * Formats today plus offset days as "dd MMMM yyyy" in the app's configured locale, so month
     * names match the screen; day(-1) is yesterday.
     */
    private static String day(int offset) {
        return DateTimeFormat.forPattern("dd MMMM yyyy").withLocale(AppDriver.app().getResources().getConfiguration().locale)
                .print(new LocalDate().plusDays(offset));
    }

    @Test
    public void theLatestMeasurementThrombosisServiceAndPlanComeFromTheServer() throws Exception {
        assertEquals(day(-1) + " | 2,5 - 3,5 | Acenocoumarol 1 mg | Trombosedienst Utrecht | In zorg | " + day(-30),
                info("P1", day(-30)));
    }

    @Test
    public void withoutAPlanOrAThrombosisServiceTheirTextsStayEmpty() throws Exception {
        // P3 has no plan, so range, medication and last update stay empty, and the test waits for
        // the thrombosis service text. P5 has no thrombosis service and shows "-" for the
        // measurement, so the test waits for its last-update date instead.
        assertEquals(day(-2) + " |  |  | Trombosedienst Utrecht | In zorg | ", info("P3", "Utrecht"));
        assertEquals("- | 2,0 - 3,0 | Acenocoumarol 1 mg |  | In zorg | " + day(-90), info("P5", day(-90)));
    }
}
