package com.taltenor.apps.carexs.notice;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.MedicationChangesNotice;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Bleeding;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicalProcedure;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Thrombosis;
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
import static com.taltenor.apps.carexs.notice.NoticeScreens.frames;
import static com.taltenor.apps.carexs.notice.NoticeScreens.fromDashboard;
import static com.taltenor.apps.carexs.notice.NoticeScreens.pickDate;
import static com.taltenor.apps.carexs.notice.NoticeScreens.tap;
import static com.taltenor.apps.carexs.notice.NoticeScreens.text;
import static com.taltenor.apps.carexs.notice.NoticeScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The nine notice editors in the wizard's drawer: filled in, saved into the session and reopened
 * with the saved values; an incomplete form shows its errors and saves nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1200dp")
public class NoticeEditorsTest {

    /**
     * The Dutch labels as the list shows them. The index of each label is also the slot of its
     * notice in the session, which open(), slot() and refused() all rely on.
     */
    private static final String[] TYPES = {"Complicatie", "Bloeding", "Trombose", "Medische ingreep", "Ziekenhuisopname",
            "Medicatiewijziging", "Afwijking in gebruik", "Geplande vakantie", "Algemene opmerking"};

    private StandInServer server;
    private Activity wizard;

    @Before
    public void setUp() throws Exception {
        // The server is started before the dashboard is opened, and tearDown stops it after each
        // test.
        server = AppDriver.startServer();
        wizard = fromDashboard("INR meten");
        tap(wizard, "Ja");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the notice type in the wizard's list; its editor opens in the drawer. */
    private View open(int slot) {
        tap(wizard, wizard.findViewById(R.id.noticeTypesRecyclerView), TYPES[slot]);
        return drawer(wizard);
    }

    private void save(View editor) {
        tap(wizard, editor, "Opslaan");
    }

    private void cancel() {
        tap(wizard, drawer(wizard), "Annuleren");
    }

    private NoticeV2 slot(int slot) {
        // The session's notices are read by slot index, using the same order as TYPES.
        return AppDriver.app().getModelStore().getTreatmentNotice().getNotices()[slot];
    }

    private static LocalDate day(int fromToday) {
        // Dates are relative to the current day, so the tests do not depend on when they run.
        // date() formats them the way the editors show them.
        return new LocalDate().plusDays(fromToday);
    }

    private static String date(int fromToday) {
        return MedicationFormatter.getInstance().formatDate(day(fromToday));
    }

    private void pick(View editor, int field, int fromToday) {
        pickDate(wizard, editor.findViewById(field), day(fromToday));
    }

    private void interval(View editor, int from, int to) {
        pick(editor, R.id.tn_interval_from, from);
        pick(editor, R.id.tn_interval_to, to);
    }

    private void select(View editor, int spinner, int position) {
        ((Spinner) editor.findViewById(spinner)).setSelection(position);
        frames(wizard);
    }

    private static int selected(View editor, int spinner) {
        return ((Spinner) editor.findViewById(spinner)).getSelectedItemPosition();
    }

    private static boolean checked(View editor, int box) {
        return ((CompoundButton) editor.findViewById(box)).isChecked();
    }

    /** A row of a list editor (medication changes, deviations, vacations) or of the bleeding options. */
    private static View row(View editor, int list, int index) {
        return ((ViewGroup) editor.findViewById(list)).getChildAt(index);
    }

    /** Field id, text shown, field id, text shown... */
    private static void shows(View editor, Object... fieldsAndTexts) {
        // Arguments come in pairs of field id and expected text, so an odd count runs past the end
        // of the array.
        for (int i = 0; i < fieldsAndTexts.length; i += 2) {
            assertEquals(fieldsAndTexts[i + 1], text(editor, (Integer) fieldsAndTexts[i]));
        }
    }

    /** Saving is refused: the toast (0: none) shows, the editor stays open, the slot is unchanged. */
    private void refused(View editor, int slot, int toast) {
        // The toast record is reset first so a toast from an earlier step is not mistaken for this
        // save's. A toast argument of 0 expects no toast at all, meaning the latest toast text is
        // null.
        ShadowToast.reset();
        NoticeV2 before = slot(slot);
        save(editor);
        assertTrue(TYPES[slot], drawer(wizard).isShown());
        // The slot is fetched again after the save and must still equal the notice it held before.
        assertEquals(TYPES[slot], before, slot(slot));
        assertEquals(TYPES[slot], toast == 0 ? null : wizard.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static CharSequence error(View editor, int field) {
        return ((TextView) editor.findViewById(field)).getError();
    }

    @Test
    public void eachEditorSavesIntoTheSessionAndReopensWithTheSavedValues() {
        // Complication: one checkbox, a free-text field, and an interval from five to four days
        // ago.
        View e = open(0);
        e.findViewById(R.id.tn_fever).performClick();
        type(e, R.id.tn_other, "Hoofdpijn");
        interval(e, -5, -4);
        save(e);
        e = open(0);
        assertTrue(checked(e, R.id.tn_fever));
        shows(e, R.id.tn_other, "Hoofdpijn", R.id.tn_interval_from, date(-5), R.id.tn_interval_to, date(-4));
        cancel();

        e = open(1);
        select(e, R.id.tn_location, BleedingLocation.Type.NOSE.ordinal());
        // Choosing the nose location fills the option list with rows. Row 1 is clicked here, and
        // the reopened editor shows it as a checked RadioButton.
        row(e, R.id.tn_location_values, 1).performClick();
        e.findViewById(R.id.tn_traumatic).performClick();
        type(e, R.id.tn_details, "Na val");
        interval(e, -3, -3);
        save(e);
        e = open(1);
        assertEquals(BleedingLocation.Type.NOSE.ordinal(), selected(e, R.id.tn_location));
        assertTrue(((RadioButton) row(e, R.id.tn_location_values, 1)).isChecked());
        assertTrue(checked(e, R.id.tn_traumatic));
        shows(e, R.id.tn_details, "Na val");
        cancel();

        e = open(2);
        select(e, R.id.tn_location, NoticeV2Thrombosis.LocationType.DEEP_VENOUS.ordinal());
        type(e, R.id.tn_other_location, "Kuit");
        type(e, R.id.tn_remarks, "Pijnlijk");
        interval(e, -10, -8);
        save(e);
        e = open(2);
        assertEquals(NoticeV2Thrombosis.LocationType.DEEP_VENOUS.ordinal(), selected(e, R.id.tn_location));
        shows(e, R.id.tn_other_location, "Kuit", R.id.tn_remarks, "Pijnlijk");
        cancel();

        e = open(3);
        select(e, R.id.tn_performer, NoticeV2MedicalProcedure.Performer.DENTIST.ordinal());
        type(e, R.id.tn_procedure, "Kiesextractie");
        pick(e, R.id.tn_date, 7);
        save(e);
        e = open(3);
        assertEquals(NoticeV2MedicalProcedure.Performer.DENTIST.ordinal(), selected(e, R.id.tn_performer));
        shows(e, R.id.tn_procedure, "Kiesextractie", R.id.tn_date, date(7));
        cancel();

        // Hospital admission: only the start date is picked, and the save still succeeds.
        e = open(4);
        pick(e, R.id.tn_interval_from, -2);
        type(e, R.id.tn_reason, "Longontsteking");
        type(e, R.id.tn_hospital, "UMC");
        save(e);
        shows(open(4), R.id.tn_interval_from, date(-2), R.id.tn_reason, "Longontsteking", R.id.tn_hospital, "UMC");
        cancel();

        e = open(5);
        // List editors start with one row, so its fields are looked up inside row 0 rather than in
        // the whole editor.
        type(row(e, R.id.noticesLayout, 0), R.id.tn_medication_name, "Amoxicilline");
        pick(row(e, R.id.noticesLayout, 0), R.id.tn_interval_from, -1);
        save(e);
        shows(row(open(5), R.id.noticesLayout, 0), R.id.tn_medication_name, "Amoxicilline", R.id.tn_interval_from, date(-1));
        cancel();

        e = open(6);
        pick(row(e, R.id.deviationsLayout, 0), R.id.tn_deviation_date, -6);
        type(row(e, R.id.deviationsLayout, 0), R.id.tn_deviation_amount, "2");
        save(e);
        shows(row(open(6), R.id.deviationsLayout, 0), R.id.tn_deviation_date, date(-6), R.id.tn_deviation_amount, "2");
        cancel();

        e = open(7);
        View vacation = row(e, R.id.vacationsLayout, 0);
        type(vacation, R.id.tn_country, "Spanje");
        select(vacation, R.id.tn_language, NoticeV2PlannedVacation.LanguageCode.ES.ordinal());
        // A vacation from 20 to 34 days ahead. Both ends are picked because a vacation needs a
        // closed interval.
        interval(vacation, 20, 34);
        save(e);
        vacation = row(open(7), R.id.vacationsLayout, 0);
        assertEquals(NoticeV2PlannedVacation.LanguageCode.ES.ordinal(), selected(vacation, R.id.tn_language));
        shows(vacation, R.id.tn_country, "Spanje", R.id.tn_interval_to, date(34));
        cancel();

        e = open(8);
        type(e, R.id.tn_remark, "Valt vaak");
        save(e);
        shows(open(8), R.id.tn_remark, "Valt vaak");
        cancel();

        // the session holds the nine notices, and every row of the form is ticked
        for (int i = 0; i < TYPES.length; i++) {
            // After saving, no slot holds a negative notice type. The incomplete-form test shows
            // that a slot left unsaved keeps one.
            assertFalse(TYPES[i], slot(i).getType().isNegative());
        }
        ViewGroup rows = wizard.findViewById(R.id.noticeTypesRecyclerView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row of the type list shows the checkmark drawable once its notice is saved.
            ImageView tick = rows.getChildAt(i).findViewById(R.id.tn_icon);
            assertEquals(R.drawable.icon_checkmark, shadowOf(tick.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void anIncompleteFormShowsItsErrorsAndSavesNothing() {
        // The toast expected for each empty editor, in TYPES order. The last entry is 0 because
        // the general remark shows only a field error.
        int[] toasts = {R.string.interval_both_mandatory, R.string.interval_both_mandatory, R.string.interval_both_mandatory,
                R.string.date_mandatory, R.string.interval_from_mandatory, R.string.interval_from_mandatory,
                R.string.date_mandatory, R.string.interval_both_mandatory, 0};
        for (int i = 0; i < TYPES.length; i++) {
            View e = open(i);
            refused(e, i, toasts[i]);
            // The deviation and remark editors also mark a field error, which the loop checks
            // beside the toast.
            if (i == 6) {
                assertNotNull(error(row(e, R.id.deviationsLayout, 0), R.id.tn_deviation_amount));
            } else if (i == 8) {
                assertNotNull(error(e, R.id.tn_remark));
            }
            cancel();
            // Cancelling an unsaved editor leaves its slot with a negative notice type.
            assertTrue(slot(i).getType().isNegative());
        }
    }

    @Test
    public void eachEditorChecksItsFieldsInOrder() {
        // interval rules: an end without a start, a start after the end
        View e = open(0);
        // An end with no start is refused first. A start one day later than the end (-4 against
        // -5) is refused next. Equal dates get past the interval rules and reach the checkbox
        // rule.
        pick(e, R.id.tn_interval_to, -5);
        refused(e, 0, R.string.interval_from_mandatory);
        pick(e, R.id.tn_interval_from, -4);
        refused(e, 0, R.string.interval_from_greater_than_to);
        pick(e, R.id.tn_interval_from, -5);
        refused(e, 0, R.string.treatment_notice_checkbox_selection_required);
        assertNotNull(error(e, R.id.tn_vomiting));
        cancel();

        // bleeding: a location, then its option, or the details of "other"; intracranial has no options
        e = open(1);
        interval(e, -2, -1);
        // With a valid interval, the first bleeding rule that fails is the missing location.
        refused(e, 1, R.string.treatment_notice_spinner_selection_required);
        select(e, R.id.tn_location, BleedingLocation.Type.EYE.ordinal());
        // The eye location offers three option rows, and saving without one is refused.
        assertEquals(3, ((ViewGroup) e.findViewById(R.id.tn_location_values)).getChildCount());
        refused(e, 1, R.string.treatment_notice_checkbox_selection_required);
        select(e, R.id.tn_location, BleedingLocation.Type.OTHER.ordinal());
        // OTHER needs no option but shows an error on its details field, without a toast.
        refused(e, 1, 0);
        assertNotNull(error(e, R.id.tn_location_details));
        // Intracranial has no options, so only the details text is missing. Typing it lets the
        // save succeed.
        select(e, R.id.tn_location, BleedingLocation.Type.INTRACRANIAL.ordinal());
        refused(e, 1, 0);
        assertNotNull(error(e, R.id.tn_details));
        type(e, R.id.tn_details, "Hoofdpijn");
        save(e);
        assertEquals(BleedingLocation.Type.INTRACRANIAL, ((NoticeV2Bleeding) slot(1)).getLocation().getType());

        // thrombosis: deep venous and embolism need the other location
        e = open(2);
        interval(e, -2, -1);
        refused(e, 2, R.string.treatment_notice_spinner_selection_required);
        // Embolism, like deep venous, requires the other-location text and marks that field.
        select(e, R.id.tn_location, NoticeV2Thrombosis.LocationType.EMBOLISM.ordinal());
        refused(e, 2, 0);
        assertNotNull(error(e, R.id.tn_other_location));
        cancel();

        e = open(3);
        pick(e, R.id.tn_date, 3);
        refused(e, 3, R.string.treatment_notice_spinner_selection_required);
        // Once a performer is chosen, the empty procedure text is the next field refused.
        select(e, R.id.tn_performer, 0);
        refused(e, 3, 0);
        assertNotNull(error(e, R.id.tn_procedure));
        cancel();

        // hospital admission: the end is optional, a reason is not
        e = open(4);
        pick(e, R.id.tn_interval_from, -1);
        // The missing reason is refused with a field error, not a toast.
        refused(e, 4, 0);
        assertNotNull(error(e, R.id.tn_reason));
        cancel();

        // medication changes: every row must pass
        e = open(5);
        View change = row(e, R.id.noticesLayout, 0);
        pick(change, R.id.tn_interval_from, -1);
        // A row with a date but no medication name marks its name field and shows no toast.
        refused(e, 5, 0);
        assertNotNull(error(change, R.id.tn_medication_name));
        type(change, R.id.tn_medication_name, "Amoxicilline");
        // The newly added empty row makes the whole save fail with the missing-start toast, even
        // though row 0 is complete.
        tap(wizard, e, "Wijziging toevoegen");
        refused(e, 5, R.string.interval_from_mandatory);
        // the ripple layout hands its click listener to its child, which the user taps
        ((ViewGroup) row(e, R.id.noticesLayout, 1).findViewById(R.id.deleteItemButton)).getChildAt(0).performClick();
        // With the empty row removed, the filled row passes and the notice is saved.
        save(e);
        // a saved notice, emptied, is refused and stays as it was saved
        e = open(5);
        type(row(e, R.id.noticesLayout, 0), R.id.tn_medication_name, "");
        refused(e, 5, 0);
        cancel();
        // After cancelling, the slot still holds the saved name, not the emptied field.
        assertEquals("Amoxicilline", ((MedicationChangesNotice) slot(5)).getCompoundNotices()[0].getMedicationName());

        // vacations: both dates, then a country of two letters or more and a language
        e = open(7);
        View vacation = row(e, R.id.vacationsLayout, 0);
        pick(vacation, R.id.tn_interval_from, 10);
        // A vacation with only a start is refused for its missing end first.
        refused(e, 7, R.string.interval_to_mandatory);
        pick(vacation, R.id.tn_interval_to, 12);
        type(vacation, R.id.tn_country, "S");
        // Once both dates are set, a one-letter country and no language are refused together: the
        // toast names the language spinner and the country field shows an error.
        refused(e, 7, R.string.treatment_notice_spinner_selection_required);
        assertNotNull(error(vacation, R.id.tn_country));
        cancel();
    }
}
