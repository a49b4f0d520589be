/*
 * Checks two sets of INR rules under Robolectric. The first is how RocheCoaguChekMeasurement reads
 * the meter's line-based report: limit markers, several date formats, sample type and checks. It
 * also covers when MeasurementPanelRocheProView flags data errors. The second is how
 * MedicationFormatter colours a value and how InrPicker marks rows against a TherapeuticRange.
 * Before each further report, the panel's error flag is cleared with setHasDataErrors(false), so
 * each assertion sees only the outcome of the report just shown.
 */
package com.taltenor.apps.carexs.inr;

import android.support.v4.content.ContextCompat;

import com.taltenor.apps.carexs.AppDriver;
import com.taltenor.apps.carexs.measurements.InrPicker;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.RocheCoaguChekMeasurement;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;
import com.taltenor.apps.carexs.views.MeasurementPanelRocheProView;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the INR jobs rest on: reading the meter's report and judging values against the
 * therapeutic range.
 */
@RunWith(RobolectricTestRunner.class)
public class InrRulesTest {

    @Test
    public void theReportKeepsTheMetersLimitsReadsEachDateFormatAndMissingFieldsBlockConfirming() {
        // Beyond what the meter can measure it reports the bound with "<" or ">": the bound is
        // the value, and each limit adds its comment.
        RocheCoaguChekMeasurement low = new RocheCoaguChekMeasurement(
                "PAT:301661315\r\nRES:<0.8 INR, >120 %Q, >60.0 SEC\r\nCODE:482\r\nSAMP:QC\r\nEXP:29-12-31\r\nD/T:2026-03-01 08:05");
        // This report uses CRLF line ends, a year-first expiry and a year-month-day time. The
        // value keeps the bound 0.8 as a number, while getInrText keeps the "<" marker for
        // display.
        assertEquals(0.8f, low.getValue(), 0f);
        assertEquals("<0.8", low.getInrText());
        assertEquals(120, low.getQuickValue());
        assertEquals(60.0f, low.getSecValue(), 0f);
        // One comment per limit marker, in the order the RES line lists INR, Quick and SEC.
        assertArrayEquals(new String[]{"INR_LOWER_LIMIT_FAIL", "QUICK_UPPER_LIMIT_FAIL", "SEC_UPPER_LIMIT_FAIL"}, low.getComments());
        // SAMP:QC is read as a control liquid; the second report has no SAMP line and reads as
        // BLOOD.
        assertEquals("CONTROL_LIQUID", low.getSample());
        // EXP:29-12-31 is read year first, two-digit year, giving 31 December 2029.
        assertEquals(new LocalDate(2029, 12, 31), low.getExpiry());
        assertEquals(new DateTime(2026, 3, 1, 8, 5), low.getDateTime());

        // Bare LF line ends, a month/day/yy expiry and a month/day/year time; the C1 line lands in
        // getChecks.
        RocheCoaguChekMeasurement high = new RocheCoaguChekMeasurement("RES:>8.0 INR\nEXP:12/31/29\nD/T:03/01/2026 08:05\nC1:E7");
        assertEquals(8.0f, high.getValue(), 0f);
        assertArrayEquals(new String[]{"INR_UPPER_LIMIT_FAIL"}, high.getComments());
        assertArrayEquals(new String[]{"E7"}, high.getChecks());
        assertEquals("BLOOD", high.getSample());
        // Same expiry day as the first report although written month first.
        assertEquals(new LocalDate(2029, 12, 31), high.getExpiry());
        assertEquals(new DateTime(2026, 3, 1, 8, 5), high.getDateTime());
        // With no PAT line the patient is null rather than an empty value.
        assertNull(high.getPatient());

        // Without a strip code or a time the results cannot be confirmed, even for the open
        // patient's number; a clean report can once the flag is cleared.
        MeasurementPanelRocheProView panel = new MeasurementPanelRocheProView(AppDriver.app());
        // The first report lacks a CODE line and the second lacks a D/T line. Both carry the open
        // patient's number, yet each is flagged.
        panel.showMeasurement(new RocheCoaguChekMeasurement("PAT:301661315\nRES:2.8 INR\nD/T:2026-03-01 08:05"), "301661315", null);
        assertTrue(panel.getHasDataErrors());
        panel.setHasDataErrors(false);
        panel.showMeasurement(new RocheCoaguChekMeasurement("PAT:301661315\nRES:2.8 INR\nCODE:482"), "301661315", null);
        assertTrue(panel.getHasDataErrors());
        panel.setHasDataErrors(false);
        // This report has CODE, D/T and the matching PAT, so the flag stays clear even though its
        // values sit at the meter's limits.
        panel.showMeasurement(low, "301661315", null);
        assertFalse(panel.getHasDataErrors());
    }

    @Test
    public void theRangeIncludesItsBoundsAndThePickerAllowsHalfAStepAroundThem() {
        // The range is inclusive at both ends, 2.5 to 3.5.
        TherapeuticRange range = new TherapeuticRange();
        range.setLow(2.5f);
        range.setHigh(3.5f);
        MedicationFormatter formatter = MedicationFormatter.getInstance();
        int ok = ContextCompat.getColor(AppDriver.app(), R.color.colorOK);
        int notOk = ContextCompat.getColor(AppDriver.app(), R.color.colorNotOK);
        // 2.49 and 3.51 fall just outside while the bounds count as inside; with no range at all
        // the normal text colour is used rather than either verdict colour.
        assertEquals(notOk, formatter.rangeColor(2.49f, range));
        assertEquals(ok, formatter.rangeColor(2.5f, range));
        assertEquals(ok, formatter.rangeColor(3.5f, range));
        assertEquals(notOk, formatter.rangeColor(3.51f, range));
        assertEquals(ContextCompat.getColor(AppDriver.app(), R.color.colorNormalText), formatter.rangeColor(3.0f, null));

        // The picker's rows are tenths from 0.8 after two blank rows: row = tenths - 6.
        InrPicker picker = new InrPicker(position -> { });
        // Worked: 3.0 is 30 tenths, so row 24. Before setRange no row is in range, not even the
        // middle of the range set next.
        assertFalse(picker.isInRange(30 - 6));
        picker.setRange(range);
        // Rows 18 and 30 hold 2.4 and 3.6, just outside; rows 19 and 29 hold the bounds 2.5 and
        // 3.5.
        assertFalse(picker.isInRange(24 - 6));
        assertTrue(picker.isInRange(25 - 6));
        assertTrue(picker.isInRange(35 - 6));
        assertFalse(picker.isInRange(36 - 6));
        // Whatever setValue(12) selected, selectMidpoint moves to the middle of the range, (2.5 +
        // 3.5) / 2 = 3.0.
        picker.setValue(12);
        picker.selectMidpoint();
        assertEquals(3.0f, picker.getValue(), 0f);
    }
}
