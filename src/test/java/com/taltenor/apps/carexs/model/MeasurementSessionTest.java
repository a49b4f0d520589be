/*
 * A single Robolectric test of the treatment-notice slots of MeasurementSession. A new session
 * holds nine slots, each with a negative answer. updateNotice puts a notice into its type's slot,
 * replacing what was there, and a compound vacations notice expands into its parts in the
 * flattened view. resetSession clears the measurement, the submitted flag and the timestamp, and
 * puts the negative answers back.
 */
package com.taltenor.apps.carexs.model;

import com.taltenor.apps.carexs.model.core.MeasurementSession;
import com.taltenor.apps.carexs.model.core.ManualReading;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.VacationsNotice;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeasurementSessionTest {

    @Test
    public void eachNoticeTypeHasOneSlotThatItsAnswerReplaces() {
        MeasurementSession session = new MeasurementSession();
        NoticeV2[] slots = session.getTreatmentNotice().getNotices();
        assertEquals(9, slots.length);
        for (NoticeV2 slot : slots) {
            // A fresh session starts with every slot answered in the negative.
            assertTrue(slot.getType().isNegative());
        }

        NoticeV2GeneralRemark remark = new NoticeV2GeneralRemark();
        remark.setRemark("dizzy");
        session.updateNotice(remark);
        // The general remark lands in the last slot, index 8. assertSame shows that the stored
        // object is the one passed in.
        assertSame(remark, session.getTreatmentNotice().getNotices()[8]);
        session.updateNotice(new NoticeV2No(NoticeV2.Type.NO_GENERAL_REMARK));
        // A negative answer of the same kind replaces the remark in that slot.
        assertEquals(NoticeV2.Type.NO_GENERAL_REMARK, session.getTreatmentNotice().getNotices()[8].getType());

        VacationsNotice vacations = new VacationsNotice();
        vacations.setCompoundNotices(new NoticeV2PlannedVacation[]{new NoticeV2PlannedVacation(), new NoticeV2PlannedVacation()});
        session.updateNotice(vacations);
        NoticeV2[] flat = session.getTreatmentNotice().getFlattenedNotices();
        // In the flattened view the vacation slot's two compound notices take the place of one
        // entry, so nine slots give ten notices. The notices sit at 7 and 8, which places the
        // vacation slot at index 7.
        assertEquals(10, flat.length);
        assertEquals(NoticeV2.Type.PLANNED_VACATION, flat[7].getType());
        assertEquals(NoticeV2.Type.PLANNED_VACATION, flat[8].getType());

        session.setMeasurement(new ManualReading(2.2f, new DateTime()));
        session.setSubmitted(true);
        session.resetSession();
        assertFalse(session.hasMeasurement());
        assertFalse(session.isSubmitted());
        assertNull(session.getTimestamp());
        // After the reset, slot 7 again holds the negative vacation answer instead of the compound
        // notice.
        assertEquals(NoticeV2.Type.NO_PLANNED_VACATION, session.getTreatmentNotice().getNotices()[7].getType());
    }
}
