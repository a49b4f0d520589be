/*
 * Exercises MedicationScheduler's static builders and the action checks of AdministrationAdvice on
 * objects that the Gson from ModelMapperTest parses from compact JSON strings. advice and moment
 * build server-style JSON. The five advices A to E cover GDS, loose, if-needed and other groups
 * with different allowed actions, and dayMoments supplies one day of moments. The tests cover time
 * slots per view, rows per time, the multi-day table, the change list, category order, history
 * parsing and action intersection. fails asserts that malformed input raises a
 * MedicationException.
 */
package com.taltenor.apps.carexs.model;

import android.os.Parcel;

import com.google.gson.Gson;
import com.taltenor.apps.carexs.model.core.AdministrationAdvice;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationException;
import com.taltenor.apps.carexs.model.core.MedicationRow;
import com.taltenor.apps.carexs.model.core.TimeRow;
import com.taltenor.apps.carexs.model.core.TimeSlot;
import com.taltenor.apps.carexs.model.json.medication.advice.MedicationAdvice;
import com.taltenor.apps.carexs.model.json.medication.advice.MedicationAdviceChange;
import com.taltenor.apps.carexs.model.json.medication.moment.History;
import com.taltenor.apps.carexs.model.json.medication.moment.MedicationAdministrationMoment;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static com.taltenor.apps.carexs.model.MedicationScheduler.*;
import static com.taltenor.apps.carexs.model.core.MedicationEntry.MedicationGroupType.MEDICATION_GDS;
import static com.taltenor.apps.carexs.model.core.MedicationEntry.MedicationGroupType.MEDICATION_LOOSE;
import static com.taltenor.apps.carexs.model.core.MedicationView.ADMINISTRATION;
import static com.taltenor.apps.carexs.model.core.MedicationView.PREPARATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** MedicationScheduler and the allowed actions of AdministrationAdvice, on JSON read as the app reads the server's. */
@RunWith(RobolectricTestRunner.class)
public class MedicationSchedulerTest {

    /**
     * The JSON strings use unquoted keys and single quotes, which Gson's fromJson accepts.
     */
    private static final Gson GSON = ModelMapperTest.gson();
    private static final LocalDate DAY = new LocalDate(2026, 12, 16);
    /**
     * Appended to a moment, these fields mark it as administered with dose 1.
     */
    private static final String ADMINISTERED = ",administration:{dose:1,actualAdministrationTime:'2026-12-16T08:05'}";

    /** An advice effective 1 to 20 December, version 1, with its allowed actions. */
    private static MedicationAdvice advice(String id, String name, String group, boolean scheduled, String allowed) {
        // Each advice has one history version with an effective window, a dosage text, a schedule
        // flag, a group string and the allowed-action list spliced in as given.
        return GSON.fromJson("{id:'" + id + "',patient:{id:'P1'},medication:{isRiskMedication:false,name:{name:'" + name + " 10 mg',nameShort:'"
                + name + "'}},history:[{version:1,effective:{from:'2026-12-01T00:00',to:'2026-12-20T00:00'},dosageText:'1 dd',hasSchedule:"
                + scheduled + ",medicationGroup:'" + group + "',_allowedActions:[" + allowed + "]}]}", MedicationAdvice.class);
    }

    private static final MedicationAdvice A = advice("A", "Bisoprolol", "GDS", true, "'registerAdministration','prepareAdministration'");
    /**
     * The group is written in lower case here, yet B lands in the GDS slots, so the group is read
     * without regard to case.
     */
    private static final MedicationAdvice B = advice("B", "Amlodipine", "gds", true, "'registerAdministration'");
    private static final MedicationAdvice C = advice("C", "Warfarine", "loose", true, "'registerAdministration','verifyAdministrationOffline'");
    private static final MedicationAdvice D = advice("D", "Paracetamol", "if needed", false, "'registerAdministration'");
    /**
     * E's group string "cream" comes out as OTHER, and E allows no actions at all.
     */
    private static final MedicationAdvice E = advice("E", "Zinkzalf", "cream", false, "");

    /** A moment of the advice at "16T08:00" (day and time in December 2026), by the source, with more JSON fields. */
    private static MedicationAdministrationMoment moment(String advice, String source, String at, String more) {
        // The id joins the advice and the time, so the moments differ. Each moment refers to
        // version 1, effective at its reference time, and allows register and prepare.
        return GSON.fromJson("{id:'M" + advice + at + "',medicationAdvice:{id:'" + advice + "',versions:[{version:1,dose:2,"
                + "isEffectiveAtReferenceAdministrationTime:true}]},referenceAdministrationTime:{source:'" + source + "',localISO:'2026-12-"
                + at + "'},_allowedActions:['registerAdministration','prepareAdministration'],_history:[]" + more + "}", MedicationAdministrationMoment.class);
    }

    private interface Step {
        void run() throws MedicationException;
    }

    /**
     * Passes only when the step throws MedicationException. If the step returns normally, fail()
     * throws an AssertionError, which this catch does not take.
     */
    private static void fails(Step step) {
        try {
            step.run();
            fail();
        } catch (MedicationException expected) {
        }
    }

    private static ArrayList<MedicationAdvice> advices(MedicationAdvice... advices) {
        return new ArrayList<>(Arrays.asList(advices));
    }

    /**
     * A new list on each call, because one test adds moments to it.
     */
    private static ArrayList<MedicationAdministrationMoment> dayMoments() {
        return new ArrayList<>(Arrays.asList(moment("A", "Advice", "16T08:00", ""), moment("B", "Advice", "16T08:00", ADMINISTERED),
                moment("C", "Advice", "16T08:00", ""), moment("A", "Advice", "16T20:00", ",preparation:{dose:2,status:'Prepared'}"),
                moment("D", "Administration", "16T14:37", ADMINISTERED), moment("D", "Administration", "16T09:00", "")));
    }

    private static String time(LocalTime time) {
        return time == null ? "-" : time.toString("HH:mm");
    }

    /** Each slot as "08:00 GDS Amlodipine,Bisoprolol 1": time, group, names and count. */
    private static List<String> slots(List<TimeSlot> slots) {
        // substring(11) drops the first eleven characters of the group name, so MEDICATION_GDS
        // becomes GDS.
        return slots.stream().map(slot -> time(slot.getTime()) + " " + slot.getGroup().name().substring(11) + " "
                + slot.getMedications().stream().map(MedicationEntry::getShortName).collect(Collectors.joining(",")) + " " + slot.getCount())
                .collect(Collectors.toList());
    }

    @Test
    public void theDayIsGroupedIntoTimeSlotsAndRowsPerTime() throws MedicationException {
        // D's moment at 14:37 is put in the 14:00 slot, and names within a slot are sorted, so
        // Amlodipine comes before Bisoprolol. In these expectations the count is the number of
        // entries in the slot that are not yet done in the view: B is administered at 08:00, and D
        // is administered at 14:00, giving 0.
        ArrayList<TimeSlot> administration = buildMedicationPacks(advices(A, B, C, D, E), dayMoments(), ADMINISTRATION, DAY);
        // Loose moments (not advised) go by their hour, moments without anything registered of that kind are left out.
        assertEquals(Arrays.asList("08:00 GDS Amlodipine,Bisoprolol 1", "08:00 LOOSE Warfarine 1", "14:00 IF_NEEDED Paracetamol 0",
                "20:00 GDS Bisoprolol 1", "- IF_NEEDED Paracetamol 1", "- OTHER Zinkzalf 1"), slots(administration));
        // In the preparation view B, which does not allow prepare, is absent, and the prepared
        // 20:00 moment of A counts 0. D's moments, with no preparation recorded, are left out.
        assertEquals(Arrays.asList("08:00 GDS Bisoprolol 1", "08:00 LOOSE Warfarine 1", "20:00 GDS Bisoprolol 0", "- IF_NEEDED Paracetamol 1",
                "- OTHER Zinkzalf 1"), slots(buildMedicationPacks(advices(A, B, C, D, E), dayMoments(), PREPARATION, DAY)));
        // On the day its window's "to" falls, D is no longer effective, so nothing remains.
        assertTrue(buildMedicationPacks(advices(D), new ArrayList<>(), ADMINISTRATION, new LocalDate(2026, 12, 20)).isEmpty());

        // Slots that share a time are merged into one row: the 08:00 GDS and loose slots give the
        // first row.
        ArrayList<TimeRow> rows = groupEntries(administration);
        assertEquals(Arrays.asList("08:00=2", "14:00=0", "20:00=1", "-=1"),
                rows.stream().map(row -> time(row.getTime()) + "=" + row.countMedications()).collect(Collectors.toList()));

        // Only neighbouring slots of one time share a row.
        LocalTime eight = new LocalTime(8, 0);
        // The two 08:00 slots are not next to each other, so they give separate rows: 08:00, 09:00
        // and 08:00, with the two untimed slots sharing the fourth row.
        rows = groupEntries(new ArrayList<>(Arrays.asList(new TimeSlot(eight, MEDICATION_GDS, null),
                new TimeSlot(new LocalTime(9, 0), MEDICATION_GDS, null), new TimeSlot(eight, MEDICATION_LOOSE, null),
                new TimeSlot(MEDICATION_GDS), new TimeSlot(MEDICATION_LOOSE))));
        assertEquals(4, rows.size());
        assertEquals(eight, rows.get(2).getTime());
        // The third row holds only the loose group, while the untimed row holds both groups.
        assertTrue(rows.get(2).getGdsGroup() == null && rows.get(3).getGdsGroup() != null && rows.get(3).getLooseGroup() != null);
    }

    @Test
    public void aMomentOfAnUnknownAdviceOrVersionFailsTheWholeDay() {
        // The first bad moment names an advice outside the list; the second has only an id and a
        // bare version of A. Either one must make both builders throw, not skip that moment.
        for (MedicationAdministrationMoment bad : new MedicationAdministrationMoment[]{moment("X", "Advice", "16T08:00", ""),
                GSON.fromJson("{id:'M',medicationAdvice:{id:'A',versions:[{version:1}]}}", MedicationAdministrationMoment.class)}) {
            ArrayList<MedicationAdministrationMoment> moments = dayMoments();
            moments.add(bad);
            fails(() -> buildMedicationPacks(advices(A, B, C, D), moments, ADMINISTRATION, DAY));
            // The last argument is the number of days, which matches the three-character dose
            // patterns below.
            fails(() -> buildMedicationSummaries(advices(A, B, C, D), moments, DAY, 3));
        }
    }

    @Test
    public void theMultiDayTableHasARowPerMedicationAndALinePerTime() throws MedicationException {
        ArrayList<MedicationAdministrationMoment> moments = new ArrayList<>(Arrays.asList(moment("A", "Advice", "16T08:00", ""),
                moment("A", "Advice", "17T08:00", ""), moment("A", "Advice", "16T20:00", ""), moment("A", "Advice", "19T06:00", ""),
                moment("B", "Advice", "17T08:00", ""), moment("C", "Advice", "18T07:45", ""), moment("D", "Administration", "16T14:37", ADMINISTERED)));
        List<String> table = new ArrayList<>();
        // The advices are passed as D, C, A, B, but the rows come out by group and then by name.
        for (MedicationRow row : buildMedicationSummaries(advices(D, C, A, B), moments, DAY, 3)) {
            // In each dose pattern one character stands for one day from DAY onward: X means a
            // moment exists on that day and _ means none.
            table.add(row.getName() + row.getSubRows().stream().map(line -> " " + time(line.getTime()) + "=" + line.getDosePattern())
                    .collect(Collectors.joining()));
        }
        // By group, then name; a moment after the last day still has its line.
        assertEquals(Arrays.asList("Amlodipine 08:00=_X_", "Bisoprolol 06:00=___ 08:00=XX_ 20:00=X__", "Warfarine 07:45=__X",
                "Paracetamol 14:00=X__ -=XXX"), table);

        // A copy of D with a second history version spliced into the serialized JSON; with two
        // versions, building the summaries must fail.
        MedicationAdvice twice = GSON.fromJson(GSON.toJson(D).replace("}]}", "},{version:2,dosageText:'2 dd',hasSchedule:false,"
                + "medicationGroup:'if needed',_allowedActions:[]}]}"), MedicationAdvice.class);
        fails(() -> buildMedicationSummaries(advices(twice), new ArrayList<>(), DAY, 3));
    }

    @Test
    public void changesAreListedNewestFirst() throws MedicationException {
        // The change types are given as 'Start' and 'start', and both come out as START.
        MedicationAdvice a = advice("A", "Bisoprolol", "GDS", true, ""), d = advice("D", "Paracetamol", "if needed", false, "");
        a.setChangesSummary(GSON.fromJson("[{effectiveDate:'2026-12-01',_type:'Start'},{effectiveDate:'2026-12-10',_type:'ChangeDosage'}]",
                MedicationAdviceChange[].class));
        d.setChangesSummary(GSON.fromJson("[{effectiveDate:'2026-12-05',_type:'start'},{effectiveDate:'2026-12-20',_type:'Stop'}]",
                MedicationAdviceChange[].class));
        // Changes from both advices are merged and sorted by effective date, newest first. Each
        // uses the full medication name, and substring(18) keeps the tail of the change-type name,
        // such as STOP.
        assertEquals(Arrays.asList("20 Paracetamol 10 mg STOP", "10 Bisoprolol 10 mg DOSAGE", "5 Paracetamol 10 mg START",
                "1 Bisoprolol 10 mg START"), getMedicationChanges(advices(a, d)).stream().map(change ->
                change.getEffectiveDate().getDayOfMonth() + " " + change.getName() + " " + change.getChangeType().name().substring(18))
                .collect(Collectors.toList()));
        // A null advice list gives an empty result instead of an error.
        assertTrue(getMedicationChanges(null).isEmpty());

        d.setChangesSummary(GSON.fromJson("[{effectiveDate:'2026-12-05',_type:'Pause'}]", MedicationAdviceChange[].class));
        // A 'Pause' change is not one of the types read here, so the whole list fails.
        fails(() -> getMedicationChanges(advices(a, d)));
        // B has no changes summary set, and that also fails the list.
        fails(() -> getMedicationChanges(advices(a, B)));
    }

    @Test
    public void categoriesComeInTheirOrderWithoutEmptyOnes() throws MedicationException {
        // Categories come out in the order GDS, loose, if needed, other, whatever the input order,
        // with sorted names and count 0.
        assertEquals(Arrays.asList("- GDS Amlodipine,Bisoprolol 0", "- LOOSE Warfarine 0", "- IF_NEEDED Paracetamol 0", "- OTHER Zinkzalf 0"),
                slots(groupByCategory(advices(E, D, A, C, B))));
        // Categories with no advice are left out.
        assertEquals(Arrays.asList("- IF_NEEDED Paracetamol 0"), slots(groupByCategory(advices(D))));
        assertTrue(groupByCategory(null).isEmpty());
    }

    /** A history entry of 16 December at the hour, with its other fields. */
    private static String entry(int hour, String fields) {
        // Builds a history entry at that hour on the test day with a +01:00 offset, followed by
        // the given fields.
        return "{timestamp:'2026-12-16T" + hour + ":00:00.000+01:00'" + fields + "}";
    }

    @Test
    public void theMomentHistoryIsReadNewestFirst() throws MedicationException {
        // The entries run from newest (12:00) to oldest (09:00).
        History[] history = GSON.fromJson("[" + entry(12, ",actor:{displayName:'Anna'},operation:{_type:'DeletePrepare'}") + ","
                + entry(11, ",operation:{_type:'VerifyOffline',dose:2,secondPerson:{displayName:'Bram',role:'Verzorgende'}}") + ","
                + entry(10, ",operation:{_type:'prepare',dose:2.5}") + "," + entry(9, ",operation:{_type:'Archive',dose:1}") + "]", History[].class);
        // A delete keeps the dose of what it deleted.
        assertEquals(Arrays.asList("DELETE_PREPARE 2.5 Anna null", "VERIFY_OFFLINE 2.0 null Bram Verzorgende", "PREPARE 2.5 null null",
                "UNKNOWN -1.0 null null"), parseHistory(history).stream().map(record -> record.getAction() + " "
                + record.getDose() + " " + record.getActorName() + " " + record.getMoreDetails()).collect(Collectors.toList()));
        assertTrue(parseHistory(null).isEmpty());

        // Three inputs that must fail: entries listed oldest first, an entry without a timestamp,
        // and an operation without a type.
        for (String bad : new String[]{entry(10, ",operation:{_type:'Prepare'}") + "," + entry(11, ",operation:{_type:'Prepare'}"),
                "{operation:{_type:'Prepare'}}", entry(10, ",operation:{}")}) {
            fails(() -> parseHistory(GSON.fromJson("[" + bad + "]", History[].class)));
        }
    }

    /** The actions the entry allows, by the names of the server's lists. */
    private static String allowed(MedicationEntry e) {
        // Each allowed action adds its word followed by a space, except the last, so the expected
        // strings keep their trailing spaces.
        return (e.canRegisterAdministration() ? "register " : "") + (e.canVerifyOffline() ? "verifyOffline " : "") + (e.canPrepareAdministration() ? "prepare " : "")
                + (e.canDeleteAdministration() ? "deleteAdministration " : "") + (e.canDeletePreparation() ? "deletePreparation " : "") + (e.canDeleteVerification() ? "deleteVerification" : "");
    }

    @Test
    public void actionsAreAllowedWhereBothAdviceAndMomentAllowThem() throws MedicationException {
        // C allows register and verify offline, the moment register and prepare; deletes go by each record's list.
        MedicationAdministrationMoment moment = moment("C", "Advice", "16T08:00", ",administration:{dose:1,_allowedActions:['delete']},"
                + "preparation:{dose:1,status:'Prepared'},verification:{dose:1,_allowedActions:['delete']}");
        // Register is allowed by both C and the moment, so it stays. C's verifyOffline and the
        // moment's prepare each appear on one side only, so they are dropped. The deletes follow
        // the administration and verification lists, and the preparation has no list, so
        // deletePreparation stays off.
        AdministrationAdvice entry = new AdministrationAdvice(C, moment);
        assertEquals("register deleteAdministration deleteVerification", allowed(entry));
        // The entry handed on in a parcel, as to the details, keeps them.
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading, or the parcel would be read from where
        // writing ended.
        parcel.setDataPosition(0);
        assertEquals(allowed(entry), allowed(AdministrationAdvice.CREATOR.createFromParcel(parcel)));
        // A moment of a version that the advice lacks is refused, also by an entry that holds another version.
        fails(() -> entry.administer(GSON.fromJson(GSON.toJson(moment).replace("\"version\":1", "\"version\":2"), MedicationAdministrationMoment.class)));
        // Built from the advice with no moment, the entry takes C's own actions: register and
        // verifyOffline.
        assertEquals("register verifyOffline ", allowed(new AdministrationAdvice(C, 0)));
        // An advice whose JSON lacks nameShort cannot be made into an entry.
        fails(() -> new AdministrationAdvice(GSON.fromJson(GSON.toJson(C).replace(",\"nameShort\":\"Warfarine\"", ""), MedicationAdvice.class), 0));
    }
}
