/*
 * Checks the Gson type adapters that ModelMapperTest.gson() registers. These cover the text
 * formats of DateTime, LocalDate and Timestamp, and the "_type" field that picks the subclass of a
 * notice, a bleeding location or a measurement process. Each test reads a JSON array into objects,
 * checks the subclass and its fields, and writes some objects back to see that the discriminator
 * is written too.
 */
package com.taltenor.apps.carexs.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParseException;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationSkin;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Bleeding;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Thrombosis;
import com.taltenor.apps.carexs.model.json.common.Timestamp;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcess;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessCoaguChekPro2;
import com.taltenor.apps.carexs.model.json.inr.MeasurementProcessManual;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class TypeAdaptersTest {

    /**
     * This is the instance built by ModelMapperTest.gson(), so these tests cover exactly the
     * adapters registered there.
     */
    private final Gson gson = ModelMapperTest.gson();

    @Test
    public void datesUseTheServerFormats() {
        // DateTime is read as local time without an offset, and it is written only to the minute:
        // 08:30 plus 37 seconds comes back as "08:30".
        DateTime local = gson.fromJson("\"2026-12-16T08:30\"", DateTime.class);
        assertEquals(new DateTime(2026, 12, 16, 8, 30), local);
        assertEquals("\"2026-12-16T08:30\"", gson.toJson(local.plusSeconds(37)));
        assertEquals(new LocalDate(2026, 12, 16), gson.fromJson("\"2026-12-16\"", LocalDate.class));
        assertEquals("\"2026-12-16\"", gson.toJson(new LocalDate(2026, 12, 16)));
        // Timestamp keeps its offset, so 08:30 at +02:00 equals 06:30 UTC in milliseconds. It is
        // written in the default zone, so the regex allows any hour and offset but fixes the
        // minutes, seconds and milliseconds.
        Timestamp ts = gson.fromJson("\"2026-12-16T08:30:00.000+02:00\"", Timestamp.class);
        assertEquals(new DateTime(2026, 12, 16, 6, 30, DateTimeZone.UTC).getMillis(), ts.getDateTime().getMillis());
        assertTrue(gson.toJson(ts).matches("\"2026-12-16T\\d\\d:30:00\\.000[+-]\\d\\d:\\d\\d\""));
        try {
            // The DateTime format stops at minutes, so an extra ":00" makes parsing fail with
            // JsonParseException.
            gson.fromJson("\"2026-12-16T08:30:00\"", DateTime.class);
            fail("seconds are not in the DateTime format");
        } catch (JsonParseException expected) {
        }
    }

    @Test
    public void noticesAreReadAndWrittenByTheirType() {
        // Six notices. The Bleeding and Thrombosis locations carry their own nested _type, and the
        // last one has a type name the adapter does not know.
        NoticeV2[] notices = gson.fromJson("[{\"_type\":\"GeneralRemark\",\"remark\":\"falls often\"},"
                + "{\"_type\":\"Bleeding\",\"traumatic\":true,\"location\":{\"_type\":\"Skin\",\"size\":\"LARGER_THAN_10_CM\"}},"
                + "{\"_type\":\"Thrombosis\",\"location\":{\"_type\":\"Leg\"}},"
                + "{\"_type\":\"PlannedVacation\",\"language\":{\"code\":\"nl\"}},"
                + "{\"_type\":\"NoBleeding\"},{\"_type\":\"Unknown\"}]", NoticeV2[].class);
        assertEquals("falls often", ((NoticeV2GeneralRemark) notices[0]).getRemark());
        BleedingLocationSkin skin = (BleedingLocationSkin) ((NoticeV2Bleeding) notices[1]).getLocation();
        assertEquals(BleedingLocationSkin.Size.LARGER_THAN_10_CM, skin.getSize());
        assertEquals(NoticeV2Thrombosis.LocationType.LEG, ((NoticeV2Thrombosis) notices[2]).getLocation().getType());
        assertEquals(NoticeV2PlannedVacation.LanguageCode.NL, ((NoticeV2PlannedVacation) notices[3]).getLanguage().getCode());
        assertEquals(NoticeV2.Type.NO_BLEEDING, notices[4].getType());
        // An unknown _type reads as a null element, not an exception, so the other five notices
        // are still read.
        assertNull(notices[5]);

        // Four of the read notices are written back to check the outer _type, the remark field,
        // and the nested location _type for Skin and Leg.
        JsonArray written = gson.toJsonTree(new NoticeV2[]{notices[0], notices[1], notices[2], notices[4]}).getAsJsonArray();
        assertEquals("GeneralRemark", written.get(0).getAsJsonObject().get("_type").getAsString());
        assertEquals("falls often", written.get(0).getAsJsonObject().get("remark").getAsString());
        assertEquals("Skin", written.get(1).getAsJsonObject().getAsJsonObject("location").get("_type").getAsString());
        assertEquals("Leg", written.get(2).getAsJsonObject().getAsJsonObject("location").get("_type").getAsString());
        assertEquals("NoBleeding", written.get(3).getAsJsonObject().get("_type").getAsString());
    }

    @Test
    public void measurementProcessesAreReadAndWrittenByTheirType() {
        // Four processes, the last with an unknown type. Extra fields such as stripLotNumber are
        // read into the CoaguChek subclass.
        MeasurementProcess[] processes = gson.fromJson("[{\"_type\":\"RocheCoaguChekProII\",\"stripLotNumber\":7},"
                + "{\"_type\":\"ManualEntry\"},{\"_type\":\"VenousPuncture\"},{\"_type\":\"Other\"}]", MeasurementProcess[].class);
        assertEquals(MeasurementProcess.Type.COAGUCHEKPRO2, processes[0].getType());
        assertTrue(processes[0] instanceof MeasurementProcessCoaguChekPro2);
        assertTrue(processes[1] instanceof MeasurementProcessManual);
        assertEquals(MeasurementProcess.Type.VENOUSE, processes[2].getType());
        // As with notices, an unknown process type reads as null.
        assertNull(processes[3]);
        // Passing MeasurementProcess as the declared type sends the manual entry through the
        // adapter, which writes only the discriminator because the object has no other set fields.
        assertEquals("{\"_type\":\"ManualEntry\"}", gson.toJson(new MeasurementProcessManual(), MeasurementProcess.class));
    }
}
