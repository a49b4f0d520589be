/*
 * Exercises the medication screens from P1's dashboard as a nurse, against the server AppDriver
 * starts before each test and stops after it. It covers the administration round, preparation, the
 * overview, the weekly medication list with its change history, and the detail drawer's register,
 * change and delete actions. Screens are opened with open() and read through helpers imported from
 * MedicationScreens, such as tiles, row, texts, frames and tapForToast. tiles yields one string
 * per tile with its texts separated by spaces, so the expected strings depend on label order and
 * spacing. Actions that reach the server are checked by the toast they produce.
 */
package com.taltenor.apps.carexs.medication;

import android.app.DatePickerDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.medication.MedicationBaseActivity;
import com.taltenor.apps.carexs.base.BaseRefreshFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.carexs.stubserver.StandInServer;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static com.taltenor.apps.carexs.medication.MedicationScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The medication jobs, from the dashboard of patient P1 as nurse, against the stand-in server; the last three tests check the
 * rules of the details: the double check of risk medication, the allowed actions, and the dose and time. The screen is tall,
 * so that every tile of a day is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MedicationJobsTest {

    /**
     * Medication lines as tiles show them; tiles put a time and a group, such as Baxter or Los, in
     * front.
     */
    private static final String METOPROLOL = "Metoprolol 2x daags 1 tablet 1";
    private static final String OMEPRAZOL = "Omeprazol 1x daags 1 capsule voor het ontbijt";
    private static final String PARACETAMOL = "Paracetamol Zo nodig max. 3x daags 1 tablet";

    /**
     * Dutch month names for the dates the screens print, such as "dd MMM yyyy".
     */
    private static final Locale NL = new Locale("nl");

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // The field always holds the running server, because the retry test assigns the restarted
        // one back to it.
        server.stop();
    }

    @Test
    public void administrationRoundRegistersADoseAndMovesToAnotherDay() throws Exception {
        MedicationBaseActivity round = open("Toedienen");
        // Today's five tiles are ordered by time with the untimed as-needed item last.
        // Acenocoumarol's dose today is 3, and the as-needed item shows "?".
        assertArrayEquals(new String[]{"07:30 Los " + OMEPRAZOL + " 1", "08:00 Baxter " + METOPROLOL,
                "18:00 Los Acenocoumarol Volgens doseerkalender trombosedienst 3", "20:00 Baxter " + METOPROLOL,
                "Geen vast tijdstip Zo nodig " + PARACETAMOL + " ?"}, tiles(round));

        View metoprolol = row(round, "08:00", "Metoprolol");
        // The row offers its care action until the dose is registered.
        assertTrue(offered(metoprolol));
        assertEquals("Toediening opgeslagen", toast(round, metoprolol.findViewById(R.id.medicationCareLayout)));
        assertFalse(offered(metoprolol));

        round.findViewById(R.id.nextButton).performClick();
        // The next day's acenocoumarol dose is 2. Metoprolol is offered again there, since the
        // registration covered only today.
        frames(round, () -> row(round, "18:00", "Acenocoumarol") != null && dose(row(round, "18:00", "Acenocoumarol")).equals("2"));
        assertTrue(offered(row(round, "08:00", "Metoprolol")));

        // Back to today, loaded again: the administration is on the server, on the moment it was given for.
        round.findViewById(R.id.previousButton).performClick();
        // Five reloaded tiles with today's dose 3 show the list is back on today.
        frames(round, () -> tiles(round).length == 5 && tiles(round)[2].endsWith(" 3"));
        assertEquals("08:00 Baxter Niets meer te doen", tiles(round)[1]);
    }

    @Test
    public void aRefusedAdministrationCanBeTriedAgainOnTheRow() throws Exception {
        MedicationBaseActivity round = open("Toedienen");
        View care = row(round, "08:00", "Metoprolol").findViewById(R.id.medicationCareLayout);
        // The server is stopped only after the row was found, so the tap itself fails.
        server.stop();
        assertEquals("Geen verbinding met de server", toast(round, care));
        assertTrue("a touch reaches the row's action again", care.isEnabled());
        // The restarted server is stored in the field so tearDown stops it.
        server = AppDriver.startServer();
        AppDriver.login("nurse", "nurse123"); // a new server holds no session
        assertEquals("Toediening opgeslagen", toast(round, care));
    }

    @Test
    public void preparationStoresThePreparedDoseAndShowsIt() throws Exception {
        MedicationBaseActivity preparation = open("Uitzetten");
        // As the round, but nothing is left to prepare at 18:00.
        assertEquals("18:00 Los Niets meer te doen", tiles(preparation)[2]);
        // Preparing Omeprazol at 07:30 takes away its care action on the row.
        assertEquals("Uitzetten opgeslagen", toast(preparation, row(preparation, "07:30", "Omeprazol").findViewById(R.id.medicationCareLayout)));
        assertFalse(offered(row(preparation, "07:30", "Omeprazol")));

        // Refreshed (the swipe gesture's callback) from the server: nothing is left to prepare at 07:30.
        ((BaseRefreshFragment) preparation.getSupportFragmentManager().findFragmentById(R.id.mainFragmentContainer)).onRefresh();
        frames(preparation, () -> tiles(preparation).length == 5 && tiles(preparation)[0].equals("07:30 Los Niets meer te doen"));
    }

    @Test
    public void overviewShowsTodaysMedicationByCategory() throws Exception {
        MedicationBaseActivity overview = open("Overzicht");
        // The day slider is hidden, and all categories end up in a single tile.
        assertFalse(overview.findViewById(R.id.daySliderLayout).isShown());
        assertArrayEquals(new String[]{"Baxter Metoprolol 2x daags 1 tablet Los Acenocoumarol Volgens doseerkalender trombosedienst "
                + OMEPRAZOL + " Zo nodig " + PARACETAMOL}, tiles(overview));
    }

    @Test
    public void medicationListShowsTheWeekPerGroupWithItsChangesAndStatus() throws Exception {
        MedicationBaseActivity list = open("Medicatielijst");
        View days = list.findViewById(R.id.medicationRecyclerView);
        // The wait ends once " door " shows, the last text the assertions below rely on.
        frames(list, () -> texts(days).contains(" door "));
        String week = texts(days);
        // Yesterday at 21:00, in the format with Dutch month names.
        String yesterday = new LocalDate().minusDays(1).toString("dd MMM yyyy", NL) + " 21:00";
        // The count 6 matches the six changes listed in the change history test.
        assertTrue(week, week.startsWith("Medicatie gewijzigd 6 Baxter Vandaag "));
        assertTrue(week, week.contains(" Metoprolol 08:00 1 1 1 20:00 1 1 1 Los Vandaag "));
        assertTrue(week, week.contains(" Acenocoumarol 18:00 3 2 2 Omeprazol 07:30 1 1 Zo nodig Vandaag "));
        // The as-needed item shows "?" in each of the seven day columns.
        assertTrue(week, week.endsWith(" Paracetamol Z.n. ? ? ? ? ? ? ? " + yesterday + " door Bram Jansen Uitgezet door Bram Jansen op "
                + yesterday + " "));
        // The slider shows a week range starting today, "dd t/m ...".
        assertTrue(texts(list.findViewById(R.id.daySliderLayout)).contains(new LocalDate().toString("dd", NL) + " t/m "));

        // The week header's seven days stand over the seven dose columns of the rows.
        ViewGroup header = days.findViewById(R.id.medicationDays);
        // Column 0 of a row's dose table holds the time, so header day i must sit over column i +
        // 1, within one pixel.
        ViewGroup columns = ((View) shown(days, "Metoprolol").getParent()).findViewById(R.id.medicationTable);
        assertEquals(7, header.getChildCount());
        for (int i = 0; i < 7; i++) {
            assertTrue(header.getChildAt(i).isShown());
            assertEquals(x(columns.getChildAt(i + 1)), x(header.getChildAt(i)), 1);
        }

        // A dose opens its details, read only.
        ViewGroup doses = (ViewGroup) shown(days, "Acenocoumarol").getParent().getParent();
        ((ViewGroup) doses.findViewById(R.id.medicationTable)).getChildAt(1).performClick();
        frames(list, () -> opened(list));
        String details = texts(drawer(list));
        assertTrue(details, details.startsWith("Acenocoumarol 1 mg tablet Volgens doseerkalender trombosedienst Hoog risico medicijn Los oraal"));
        // Opened from the list, the drawer shows none of the action buttons.
        for (String action : new String[]{"Registreren", "Wijzigen", "Annuleren", "Verwijderen", "Werkelijk"}) {
            assertFalse(details, details.contains(action));
        }
    }

    @Test
    public void medicationChangesAreListedNewestFirst() throws Exception {
        MedicationBaseActivity list = open("Medicatielijst");
        frames(list, () -> shown(list.findViewById(R.id.medicationRecyclerView), "Medicatie gewijzigd") != null);
        tap(list.findViewById(R.id.medicationRecyclerView), "Medicatie gewijzigd");
        frames(list, () -> opened(list));
        RecyclerView changes = list.findViewById(R.id.medicationChangesRecyclerView);
        // Six change rows are expected as laid-out children, all of them at once.
        assertEquals(6, changes.getChildCount());
        String[] expected = {"+10 Omeprazol 20 mg capsule Stopt", "-10 Metoprolol 50 mg tablet Dosis gewijzigd",
                "-20 Omeprazol 20 mg capsule Start", "-30 Paracetamol 500 mg tablet Start", "-60 Metoprolol 50 mg tablet Start",
                "-90 Acenocoumarol 1 mg tablet Start"};
        for (int i = 0; i < expected.length; i++) {
            // Each entry is a day offset and the expected text. For example, "-10 Metoprolol ..."
            // is ten days ago, printed as the day of the month, then the Dutch month and year on a
            // new line.
            String[] parts = expected[i].split(" ", 2);
            LocalDate day = new LocalDate().plusDays(Integer.parseInt(parts[0].replace("+", "")));
            assertEquals(day.getDayOfMonth() + " " + day.toString("MMM\nyyyy", NL) + " " + parts[1] + " ", texts(changes.getChildAt(i)));
        }
        close(list);
    }

    @Test
    public void detailRegistersChangesAndDeletesTheAdministration() throws Exception {
        MedicationBaseActivity round = open("Toedienen");
        View drawer = details(round, "Geen vast tijdstip", "Paracetamol");
        enterDose(round, "1");
        assertEquals("Toediening opgeslagen", tapForToast(round, "Registreren"));

        // Closing reloads the list, which shows the new moment in the tile of its hour; it opens loaded from the server.
        String hour = new DateTime().toString("HH") + ":00";
        close(round);
        details(round, hour, "Paracetamol");
        // The drawer is reloaded from the server; one history entry shows the registration is
        // there.
        frames(round, () -> texts(drawer).contains(" Geschiedenis 1 "));
        assertTrue(texts(drawer), texts(drawer).startsWith("Paracetamol 500 mg tablet Zo nodig max. 3x daags 1 tablet Zo nodig oraal Bij pijn"));
        assertTrue(texts(drawer), texts(drawer).contains(" Toegediend door\nAnna de Vries\n") && texts(drawer).contains(" Notities "));

        tap(drawer, "Wijzigen");
        enterDose(round, "2");
        pickTime(drawer, 7, 5);
        assertEquals("Toediening opgeslagen", tapForToast(round, "Registreren"));
        // The actual panel shows dose 2 and the time as hour, colon and minutes, spaced apart.
        assertTrue(texts(drawer), texts(drawer).contains(" Werkelijk 2 7 : 05 "));
        assertTrue(texts(drawer), texts(drawer).contains(" Toegediend door\nAnna de Vries\n"
                + new LocalDate().toString("dd MMM yyyy", NL) + " 07:05 "));

        tap(drawer, "Wijzigen");
        assertEquals("Verwijderd", tapForToast(round, "Verwijderen"));
        frames(round, () -> texts(drawer).contains("Toediening verwijderd door"));
        // Once the administration is deleted, the dose can be registered again.
        assertTrue(shown(drawer, "Registreren").isEnabled());
        close(round);
        // After closing, the reloaded list has no paracetamol row at that hour and is back to five
        // tiles.
        frames(round, () -> !round.findViewById(R.id.emptyListTextView).isShown() && row(round, hour, "Paracetamol") == null);
        assertEquals(5, tiles(round).length);
    }

    @Test
    public void riskMedicationIsVerifiedOfflineBeforeItIsGiven() throws Exception {
        MedicationBaseActivity round = open("Toedienen");
        View drawer = details(round, "18:00", "Acenocoumarol");
        frames(round, () -> texts(drawer).contains("Uitgezet door"));
        // The register action does not show until the double check is done.
        assertNull(shown(drawer, "Registreren"));

        // Cancelling the check starts no request, so no loading message shows; the check can be started again.
        ShadowToast.reset();
        tap(drawer, "Annuleren");
        // A condition that is true at once just lets pending main-looper work run one round.
        frames(round, () -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(drawer, "Dubbele controle uitvoeren");

        // Name and role of the second person are required, the phone is not.
        ((TextView) drawer.findViewById(R.id.verificationPersonName)).setText("Bram Jansen");
        // Only the name is filled in, so the save is refused.
        assertEquals("Vul naam, functie en telefoon in", tapForToast(round, "Opslaan"));
        ((TextView) drawer.findViewById(R.id.verificationPersonRole)).setText("Verzorgende");
        ((TextView) drawer.findViewById(R.id.verificationPersonPhone)).setText("0612345002");
        assertEquals("Controle opgeslagen", tapForToast(round, "Opslaan"));
        assertTrue(texts(drawer), texts(drawer).contains(" Anna de Vries Bram Jansen, Verzorgende, 0612345002 "));
        assertTrue(texts(drawer), texts(drawer).contains("Gecontroleerd door\nAnna de Vries & Bram Jansen Verzorgende 0612345002"));

        // With the check saved, the dose can be registered.
        assertEquals("Toediening opgeslagen", tapForToast(round, "Registreren"));

        // Deleting the administration of a verified dose deletes its verification first.
        tap(drawer, "Wijzigen");
        assertEquals("Verwijderd", tapForToast(round, "Verwijderen"));
        frames(round, () -> texts(drawer).contains("Toediening verwijderd door"));
        close(round);
        details(round, "18:00", "Acenocoumarol");
        frames(round, () -> texts(drawer).contains("Toediening verwijderd door"));
        // After reopening, the drawer offers the check form again and records that the check was
        // deleted.
        assertTrue(texts(drawer), texts(drawer).contains(" Controle door een collega ter plaatse Annuleren Opslaan "));
        assertTrue(texts(drawer).contains("Controle verwijderd door"));
    }

    @Test
    public void preparationIsPreparedAndDeletedOnlyWhereAllowed() throws Exception {
        MedicationBaseActivity preparation = open("Uitzetten");
        View drawer = details(preparation, "07:30", "Omeprazol");
        // Omeprazol may be prepared, and the drawer then names who prepared it.
        assertEquals("Uitzetten opgeslagen", tapForToast(preparation, "Uitzetten"));
        assertTrue(texts(drawer).contains("Uitgezet door\nAnna de Vries"));
        tap(drawer, "Wijzigen");
        assertEquals("Verwijderd", tapForToast(preparation, "Verwijderen"));
        frames(preparation, () -> texts(drawer).contains("Uitzetten verwijderd door"));
        close(preparation);

        // Paracetamol may only be given, not prepared.
        details(preparation, "Geen vast tijdstip", "Paracetamol");
        // The button is shown but not enabled for a dose that may only be given.
        assertFalse(shown(drawer, "Uitzetten").isEnabled());
    }

    @Test
    public void doseAndTimeAreCheckedBeforeSaving() throws Exception {
        MedicationBaseActivity round = open("Toedienen");
        View drawer = details(round, "Geen vast tijdstip", "Paracetamol");
        View panel = drawer.findViewById(R.id.md_actual_medication);
        // Without any dose the registration is refused, and no history section appears.
        assertEquals("Ongeldige dosis", tapForToast(round, "Registreren"));
        assertNull(shown(drawer, "Geschiedenis"));

        // A dose the dialog cannot read, or none, keeps the one before.
        enterDose(round, "1,5");
        // "1,5" is not read as a number, so the panel shows "?"; "1.5" is taken and shown with a
        // comma.
        assertEquals("?", dose(panel));
        enterDose(round, "1.5");
        enterDose(round, "");
        // An empty entry keeps the previous dose, 1,5.
        assertEquals("1,5", dose(panel));

        LocalDate yesterday = new LocalDate().minusDays(1);
        panel.findViewById(R.id.dateTextView).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePickerDialog months start at 0, hence the minus one.
        date.updateDate(yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
        confirm(date);
        // Yesterday at 23:40 is accepted, since the time lies in the past.
        pickTime(drawer, 23, 40);
        assertEquals("Toediening opgeslagen", tapForToast(round, "Registreren"));
        assertTrue(texts(drawer), texts(drawer).contains("Toegediend door\nAnna de Vries\n"
                + yesterday.toString("dd MMM yyyy", NL) + " 23:40"));
    }

    private static int x(View view) {
        int[] location = new int[2];
        // The array receives x then y on screen; only x is needed for column alignment.
        view.getLocationOnScreen(location);
        return location[0];
    }
}
