/*
 * Tests the notes screen: its list, adding a note, checking empty input, and notes kept under an
 * administration moment. notes waits for loading to end and then reads the rows by binding every
 * adapter item. at formats expected times with the same formatter the list uses, counted from
 * today, so the expected strings follow the test date. The service calls at the end report through
 * callback into a one-element array that waitUntil polls.
 */
package com.taltenor.apps.carexs.menu;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.activities.drawer.NotesActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.Annotation;
import com.taltenor.apps.carexs.model.json.note.Note;
import com.taltenor.apps.carexs.model.json.note.NoteContext;
import com.taltenor.apps.carexs.services.ResultCallback;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /**
     * Each test runs against a freshly started server that is stopped again afterwards.
     */
    @Rule
    public final Screens.Server server = new Screens.Server();

    private static List<String> notes(NotesActivity activity) throws InterruptedException {
        TextView empty = activity.findViewById(R.id.emptyListTextView);
        AppDriver.waitUntil(() -> !empty.isShown() || !empty.getText().toString().equals(activity.getString(R.string.loading_message)));
        // Rows come from the adapter rather than the laid-out views, so items scrolled off screen
        // are counted too.
        return Screens.rows((RecyclerView) activity.findViewById(R.id.notesRecyclerView));
    }

    /** How the list shows a time: the day offset from today, hour and minute. */
    private static String at(int day, int hour, int minute) {
        // For example, at(-1, 14, 35) is yesterday at 14:35, formatted the way the list formats
        // it.
        return MedicationFormatter.getInstance().formatDateTime(new LocalDate().plusDays(day).toDateTime(new LocalTime(hour, minute)));
    }

    @Test
    public void theNotesAreListedNewestFirstAndAnAddedNoteJoinsThem() throws Exception {
        NotesActivity notes = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P1"), "Cliënt", "Notities");
        // Each row reads category | time | text | author, and the newest note comes first.
        assertEquals(Arrays.asList(
                "Afwijking bij toediening | " + at(-1, 14, 35) + " | Paracetamol gegeven wegens hoofdpijn. | Anna de Vries",
                "Algemeen | " + at(-2, 10, 15) + " | Mevrouw had vanochtend weinig eetlust; medicatie wel ingenomen. | Anna de Vries",
                "Werkafspraak | " + at(-20, 16, 40) + " | Afspraak: Acenocoumarol altijd om 18:00 uur geven. | Carla Visser"), notes(notes));

        ((Spinner) notes.findViewById(R.id.noteCategorySpinner)).setSelection(3);
        ((EditText) notes.findViewById(R.id.noteEditText)).setText("  Lichte misselijkheid na inname.  ");
        // The posting time is taken just before the tap, so the new note's shown time can be
        // compared against it.
        DateTime posted = new DateTime();
        Screens.tap(notes, "Toevoegen");
        // Waiting for a fourth row means the server has stored the note and the list has been
        // refilled.
        AppDriver.waitUntil(() -> Screens.rows((RecyclerView) notes.findViewById(R.id.notesRecyclerView)).size() == 4);
        String[] added = notes(notes).get(0).split(" \\| ");
        // Spinner position 3 is expected to show this category, and the spaces around the entered
        // text are expected to be trimmed.
        assertEquals("Bijwerkingen, Lichte misselijkheid na inname., Anna de Vries", added[0] + ", " + added[2] + ", " + added[3]);
        // The last space-separated part is cut from the formatted posting time, so only the
        // leading part is compared. This lets the check pass if the clock moves on between the tap
        // and the server's timestamp.
        assertTrue(added[1], added[1].startsWith(MedicationFormatter.getInstance().formatDateTime(posted).replaceAll(" \\S+$", "")));
        // After a successful post the input field is expected to be empty.
        assertEquals("", ((EditText) notes.findViewById(R.id.noteEditText)).getText().toString());
    }

    @Test
    public void emptyNotesNoNotesAndNotesOfAnAdministrationMoment() throws Exception {
        NotesActivity notes = Screens.open(AppDriver.dashboard("nurse", "nurse123", "P3"), "Cliënt", "Notities");
        assertEquals(0, notes(notes).size());
        assertEquals("Geen notities", ((TextView) notes.findViewById(R.id.emptyListTextView)).getText().toString());
        EditText text = notes.findViewById(R.id.noteEditText);
        text.setText("   ");
        Screens.tap(notes, "Toevoegen");
        // Text made only of spaces counts as empty, so the field shows the required-field error
        // and nothing is posted.
        assertEquals("Dit veld is verplicht", String.valueOf(text.getError()));

        // A moment's notes (the medication detail's NotesFragment) are kept under the moment and its patient.
        Object[] result = new Object[1];
        // The note is posted under moment M9. The argument passed as null is not needed for this
        // check.
        AppDriver.app().getServices().postNote("GENERAL", NoteContext.Type.MEDICATION_ADMINISTRATION_CONTEXT, "M9", "Na de lunch gegeven.", null, callback(result));
        AppDriver.waitUntil(() -> result[0] != null);
        // A Note result shows success. An error Response would land in the same slot and fail here
        // with its text.
        assertTrue(String.valueOf(result[0]), result[0] instanceof Note);
        // Clearing the slot makes the next wait block until the second reply arrives.
        result[0] = null;
        AppDriver.app().getServices().getNotes(NoteContext.Type.MEDICATION_ADMINISTRATION_CONTEXT, "M9", "P1", callback(result));
        AppDriver.waitUntil(() -> result[0] != null);
        List<String> texts = new ArrayList<>();
        for (Annotation note : (List<Annotation>) result[0]) {
            texts.add(note.getName() + " " + note.getType());
        }
        // The moment's list holds the new note as well as the deviation note that P1 already had,
        // each shown as its text and type.
        assertEquals("[Na de lunch gegeven. GENERAL, Paracetamol gegeven wegens hoofdpijn. DEVIATIONS_FROM_MEDICATION_ADMINISTRATION]", texts.toString());
    }

    /**
     * Whether the call succeeds or returns an error response, the slot gets filled, so a waitUntil
     * polling it always ends.
     */
    private static <T> ResultCallback<T> callback(Object[] result) {
        return new ResultCallback<T>() {
            @Override
            public void onResult(T value) {
                result[0] = value;
            }

            @Override
            public void onErrorResponse(Response response) {
                result[0] = response;
            }
        };
    }
}
