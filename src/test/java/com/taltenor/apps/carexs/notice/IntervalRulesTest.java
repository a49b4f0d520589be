/*
 * Checks how planned vacations and medication changes validate their date interval. Each object's
 * boolean checks are encoded as a string of '1' and '0', so one assertion covers every flag for a
 * given interval. A vacation is checked for a missing start, a missing end, both missing, and a
 * start after the end. A medication change is checked only for a missing start and a start after
 * the end.
 */
package com.taltenor.apps.carexs.notice;

import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.IntervalType;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicationChange;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;

import org.joda.time.LocalDate;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The interval rules of the list editors' rows: a vacation needs both ends of a closed interval,
 * a medication change only its start; neither may start after it ends.
 */
public class IntervalRulesTest {

    /**
     * A fixed day, so an out-of-order interval is built by adding or subtracting one day.
     */
    private static final LocalDate DAY = new LocalDate(2026, 5, 10);

    /** Missing both ends, the start, the end; invalid: 1 for yes. */
    private static String vacation(IntervalType type, LocalDate from, LocalDate to) {
        NoticeV2PlannedVacation v = new NoticeV2PlannedVacation();
        // A null type stands for a notice with no interval object at all.
        v.setInterval(type == null ? null : new DateInterval(type, from, to));
        return "" + b(v.isMissingBothIntervals()) + b(v.isMissingStartingInterval()) + b(v.isMissingEndingInterval()) + b(v.isIntervalInvalid());
    }

    /** Missing the start; invalid. */
    private static String change(IntervalType type, LocalDate from, LocalDate to) {
        NoticeV2MedicationChange c = new NoticeV2MedicationChange();
        c.setInterval(type == null ? null : new DateInterval(type, from, to));
        return "" + b(c.isMissingStartingInterval()) + b(c.isIntervalInvalid());
    }

    private static char b(boolean value) {
        return value ? '1' : '0';
    }

    @Test
    public void theEndsOfAnIntervalAreCheckedByItsType() {
        // Without an interval a vacation reports all four flags, including invalid.
        assertEquals("1111", vacation(null, null, null));
        // A closed-to-closed interval with no dates is missing both ends but is not invalid, since
        // there is nothing to compare.
        assertEquals("1110", vacation(IntervalType.CLOSED_TO_CLOSED, null, null));
        assertEquals("0010", vacation(IntervalType.CLOSED_TO_CLOSED, DAY, null));
        // A closed-to-open interval needs no end, so only the start is missing. Once it has a
        // start, as in the next line, all flags are clear.
        assertEquals("0100", vacation(IntervalType.CLOSED_TO_OPEN, null, null));
        assertEquals("0000", vacation(IntervalType.CLOSED_TO_OPEN, DAY, null));
        assertEquals("0000", vacation(IntervalType.CLOSED_TO_CLOSED, DAY, DAY));
        // A start one day after the end sets only the invalid flag.
        assertEquals("0001", vacation(IntervalType.CLOSED_TO_CLOSED, DAY.plusDays(1), DAY));

        assertEquals("11", change(null, null, null));
        // A closed-to-optionally-closed interval with an end but no start still lacks its start,
        // and the end alone is not flagged.
        assertEquals("10", change(IntervalType.CLOSED_TO_OPT_CLOSED, null, DAY));
        assertEquals("00", change(IntervalType.CLOSED_TO_OPT_CLOSED, DAY, null));
        // An end the day before the start makes the change invalid even though the end is
        // optional.
        assertEquals("01", change(IntervalType.CLOSED_TO_OPT_CLOSED, DAY, DAY.minusDays(1)));
    }
}
