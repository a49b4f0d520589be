/*
 * Tests that CoaguChek device reports are parsed, that measurements become upload values, that INR
 * history is grouped by day, and that app version strings are compared. The shared gson() helper
 * builds the converter that several tests use, either to turn mapped objects into JSON trees or to
 * read hand-built JSON fixtures back into model classes. labValue and notice build those fixtures
 * with a history timestamp, which groupHistory needs. REPORT is a complete line-per-field report,
 * used by both the parsing test and the upload mapping test. No test changes state that another
 * test reads.
 */
package com.taltenor.apps.carexs.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.core.ManualReading;
import com.taltenor.apps.carexs.model.core.MedicationException;
import com.taltenor.apps.carexs.model.core.RocheCoaguChekMeasurement;
import com.taltenor.apps.carexs.model.core.VenousPunctureMeasurement;
import com.taltenor.apps.carexs.model.core.VersionInfo;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;
import com.taltenor.apps.carexs.model.json.common.Timestamp;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcess;
import com.taltenor.apps.carexs.model.json.rest.VersionValue;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ModelMapperTest {

    /**
     * Each line is "KEY:value" and ends in CRLF. RES holds three comma-separated results, and the
     * ">" before the seconds value is what the parsing test expects to turn into an upper-limit
     * comment on a value of 60.0.
     */
    static final String REPORT = "PAR:INR\r\nPAT:1001\r\nOP:nurse7\r\nSN:UP123\r\n"
            + "RES:2.5 INR, 30 %Q, >60.0 SEC\r\nEXP:2027-03-31\r\nCODE:123\r\nD/T:2026-12-16 09:15\r\nC1:OK\r\n";

    /** Gson as MainApplication.createRetrofit builds it. */
    static Gson gson() {
        // TypeAdaptersTest takes its Gson from this method too, so adding or removing a
        // registration here changes what both test classes exercise.
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new TypeAdapters.DateTimeAdapter())
                .registerTypeAdapter(LocalDate.class, new TypeAdapters.LocalDateAdapter())
                .registerTypeAdapter(Timestamp.class, new TypeAdapters.TimestampAdapter())
                .registerTypeAdapter(NoticeV2.class, new TypeAdapters.NoticeV2Adapter())
                .registerTypeAdapter(MeasurementProcess.class, new TypeAdapters.MeasurementProcessAdapter())
                .registerTypeAdapter(com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation.class,
                        new TypeAdapters.BleedingLocationAdapter())
                .create();
    }

    @Test
    public void coaguChekReportIsParsedWithItsLimitComments() {
        // From the RES line "2.5 INR, 30 %Q, >60.0 SEC" the parser gives INR 2.5, Quick 30 and
        // seconds 60.0. Only the ">" marked part adds a comment. This report has no SAMP line and
        // reads as a BLOOD sample.
        RocheCoaguChekMeasurement m = new RocheCoaguChekMeasurement(REPORT);
        assertEquals(2.5f, m.getValue(), 0.001f);
        assertEquals(30, m.getQuickValue());
        assertEquals(60.0f, m.getSecValue(), 0.001f);
        assertArrayEquals(new String[]{"SEC_UPPER_LIMIT_FAIL"}, m.getComments());
        assertEquals("1001", m.getPatient());
        assertEquals("BLOOD", m.getSample());
        assertEquals(123, m.getCode());
        assertEquals(new LocalDate(2027, 3, 31), m.getExpiry());
        assertEquals(new DateTime(2026, 12, 16, 9, 15), m.getDateTime());

        // Lines ending in plain LF parse as well. A "<" before the INR gives INR_LOWER_LIMIT_FAIL
        // with the bare value 0.8. With a SAMP line present, here holding only "x", the sample
        // reads as CONTROL_LIQUID.
        RocheCoaguChekMeasurement low = new RocheCoaguChekMeasurement("RES:<0.8 INR, 30 %Q, 15.0 SEC\nSAMP:x\n");
        assertEquals(0.8f, low.getValue(), 0.001f);
        assertArrayEquals(new String[]{"INR_LOWER_LIMIT_FAIL"}, low.getComments());
        assertEquals("CONTROL_LIQUID", low.getSample());

        // Without a RES line the value stays null, and D/T is also accepted in day.month.year
        // form, here giving the same moment as REPORT's ISO-style date.
        RocheCoaguChekMeasurement noResult = new RocheCoaguChekMeasurement("PAT:1001\nD/T:16.12.2026 09:15\n");
        assertNull(noResult.getValue());
        assertEquals(new DateTime(2026, 12, 16, 9, 15), noResult.getDateTime());
        // CODE must be an integer, and the NumberFormatException comes straight out of the
        // constructor rather than leaving the field empty.
        try {
            new RocheCoaguChekMeasurement("RES:2.5 INR\nCODE:abc\n");
            fail("a non-numeric code is refused");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void inrLabValuesAreBuiltForUploadByKind() {
        Gson gson = gson();
        // Turning the result into a JSON tree checks the field names as they would be sent, not
        // the getters.
        JsonObject roche = gson.toJsonTree(ModelMapper.toInrLabValue("P1", new RocheCoaguChekMeasurement(REPORT))).getAsJsonObject();
        JsonObject m = roche.getAsJsonArray("inrMeasurements").get(0).getAsJsonObject();
        assertEquals("P1", roche.getAsJsonObject("patient").get("id").getAsString());
        // REPORT yields a single measurement, so the trusted index is 0.
        assertEquals(0, roche.get("trustedMeasurementIndex").getAsInt());
        assertEquals("Valid", m.get("_type").getAsString());
        assertEquals(2.5f, m.getAsJsonObject("measuredValues").get("inr").getAsFloat(), 0.001f);
        JsonObject process = m.getAsJsonObject("measurementProcess");
        assertEquals("RocheCoaguChekProII", process.get("_type").getAsString());
        assertEquals("2027-03-31", process.get("stripExpirationDate").getAsString());
        // One flag, matching the single SEC_UPPER_LIMIT_FAIL comment that REPORT produces.
        assertEquals(1, process.getAsJsonArray("measurementOutOfRangeFlags").size());

        ManualReading manual = new ManualReading(3.1f, new DateTime(2026, 12, 16, 8, 0));
        // With a null patient id the "patient" key is missing, because Gson leaves out null fields
        // by default.
        JsonObject man = gson.toJsonTree(ModelMapper.manualToLabValue(null, manual)).getAsJsonObject();
        assertFalse(man.has("patient"));
        JsonObject mm = man.getAsJsonArray("inrMeasurements").get(0).getAsJsonObject();
        assertEquals("ManualEntry", mm.getAsJsonObject("measurementProcess").get("_type").getAsString());
        // Only the prefix is compared because the offset written after the milliseconds depends on
        // the default time zone of the machine running the test.
        assertTrue(mm.get("measuredAt").getAsString().startsWith("2026-12-16T08:00:00.000"));

        VenousPunctureMeasurement venous = new VenousPunctureMeasurement(new DateTime(2026, 12, 16, 8, 0));
        // Going through a JSON string and back makes the venous process pass through
        // MeasurementProcessAdapter on both write and read.
        INRLabValue ven = gson.fromJson(gson.toJson(ModelMapper.venousToLabValue("P1", venous)), INRLabValue.class);
        assertTrue(ven.isVenousPunctureWithoutINR());
        assertEquals(MeasurementProcess.Type.VENOUSE, ven.getTrustedMeasurementProcessType());
    }

    /**
     * measuredAt is given without seconds, as "yyyy-MM-ddTHH:mm". ":00.000+00:00" is appended so
     * that both the measurement and its single history entry carry full UTC timestamps. The id is
     * "L" plus that time, so values made from different times get different ids.
     */
    static INRLabValue labValue(Gson gson, String measuredAt, float inr) {
        return gson.fromJson("{\"id\":\"L" + measuredAt + "\",\"trustedMeasurementIndex\":0,\"inrMeasurements\":[{\"_type\":\"Valid\","
                + "\"measuredValues\":{\"inr\":" + inr + "},\"measuredAt\":\"" + measuredAt + ":00.000+00:00\","
                + "\"measurementProcess\":{\"_type\":\"ManualEntry\"}}],\"_history\":[{\"timestamp\":\"" + measuredAt + ":00.000+00:00\"}]}",
                INRLabValue.class);
    }

    /**
     * Builds a notice for patient P1 with one inner notice of the given _type and one history
     * timestamp, which is the time used to place it on a day.
     */
    static TreatmentNoticeV2 notice(Gson gson, String at, String type) {
        return gson.fromJson("{\"patientId\":\"P1\",\"_history\":[{\"timestamp\":\"" + at + ":00.000+00:00\"}],"
                + "\"notices\":[{\"_type\":\"" + type + "\"}]}", TreatmentNoticeV2.class);
    }

    @Test
    public void inrHistoryAndNoticesAreGroupedPerDayNewestFirst() throws MedicationException {
        Gson gson = gson();
        // One value on the 8th and two on the 10th, at 10:00 and 11:00.
        ArrayList<INRLabValue> values = new ArrayList<>(Arrays.asList(
                labValue(gson, "2026-12-08T10:00", 2.0f), labValue(gson, "2026-12-10T10:00", 2.4f), labValue(gson, "2026-12-10T11:00", 2.6f)));
        ArrayList<TreatmentNoticeV2> notices = new ArrayList<>(Arrays.asList(
                notice(gson, "2026-12-10T12:00", "Complication"), notice(gson, "2026-12-09T12:00", "GeneralRemark"),
                notice(gson, "2026-12-07T12:00", "NoBleeding")));
        ArrayList<DailyInrRecord> days = ModelMapper.groupHistory(values, notices);
        // The days come out newest first: 10, 9 and 8. The 9th holds only the GeneralRemark
        // notice, and the NoBleeding notice of the 7th gets no day in this result.
        assertEquals(3, days.size());
        assertEquals(10, days.get(0).getDay().getDayOfMonth());
        assertEquals(2, days.get(0).getInrLabValues().size());
        assertEquals(1, days.get(0).getTreatmentNotices().size());
        assertEquals(9, days.get(1).getDay().getDayOfMonth());
        assertTrue(days.get(1).getInrLabValues().isEmpty());
        assertEquals(8, days.get(2).getDay().getDayOfMonth());
        // sortHistory merges one day's notices and values newest first: the 12:00 Complication,
        // then the 11:00 value of 2.6.
        ArrayList mixed = ModelMapper.sortHistory(days.get(0));
        assertTrue(mixed.get(0) instanceof TreatmentNoticeV2);
        assertEquals(2.6f, ((INRLabValue) mixed.get(1)).getTrustedMeasurementINR(), 0.001f);

        INRLabValue broken = labValue(gson, "2026-12-08T10:00", 2.0f);
        // Without a history the value has no timestamp to group by, and groupHistory is expected
        // to throw MedicationException.
        broken.setHistory(null);
        try {
            ModelMapper.groupHistory(new ArrayList<>(Arrays.asList(broken)), null);
            fail("a value without history is refused");
        } catch (MedicationException expected) {
        }
    }

    static VersionInfo.UpdateStatus compare(String app, String server) throws MedicationException {
        // Only the version field is needed, so a plain Gson without the adapters reads the server
        // value.
        return ModelMapper.compareVersions(app, new Gson().fromJson("{\"version\":\"" + server + "\"}", VersionValue.class)).getStatus();
    }

    @Test
    public void appVersionsAreCompared() throws MedicationException {
        // A leading "v" and a "-beta" suffix on the server side still compare as equal. Otherwise
        // the highest differing part decides: 1.2.4 is a patch, 1.3.0 a minor and 2.0.0 a major
        // update. A server older than the app, 1.2.4 against 1.2.5, gives ALPHA.
        assertEquals(VersionInfo.UpdateStatus.THE_SAME, compare("1.2.3", "v1.2.3-beta"));
        assertEquals(VersionInfo.UpdateStatus.NEW_PATCH, compare("1.2.3", "1.2.4"));
        assertEquals(VersionInfo.UpdateStatus.NEW_MINOR, compare("1.2.3", "1.3.0"));
        assertEquals(VersionInfo.UpdateStatus.NEW_MAJOR, compare("1.2.3", "2.0.0"));
        assertEquals(VersionInfo.UpdateStatus.ALPHA, compare("1.2.5", "1.2.4"));
        try {
            // "1.2" has only two parts and is refused with MedicationException rather than being
            // padded.
            compare("1.2", "1.2.4");
            fail("a version without three parts is refused");
        } catch (MedicationException expected) {
        }
    }
}
