/*
 * Holds the state of one measurement in progress: the current reading, a treatment notice,
 * submitted and finished flags, and the time of the last notice change. The constructor fills the
 * notice with nine "no" defaults. updateNotice swaps in a notice for the slot of its type or that
 * type's complement. Each typed getter returns the stored reading only when it is that subtype,
 * and null otherwise. resetSession drops the reading and restores all defaults.
 */
package com.taltenor.apps.carexs.model.core;

import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.TreatmentNoticeV2;

import org.joda.time.DateTime;

/*
 * Measurement Session contains the active measurement data, such as
 * current INR / Quick / etc. And the data for the next notice
 */
public class MeasurementSession
{
    private Reading measurement = null;
    /**
     * The notice object is created once and kept for the life of the session; initDefaults only
     * swaps its notices array.
     */
    private TreatmentNoticeV2 treatmentNotice = new TreatmentNoticeV2();
    private boolean submitted;
    private boolean finished;
    /**
     * Stays null until the first updateNotice, and returns to null on reset.
     */
    private DateTime timestamp;

    public MeasurementSession()
    {
        initDefaults();
    }

    /**
     * Returns null both when no reading is stored and when the stored reading is another subtype,
     * such as a meter or venous reading.
     */
    public ManualReading getManualMeasurement()
    {
        ManualReading ret = null;
        if (measurement != null && measurement instanceof ManualReading)
        {
            ret = (ManualReading) measurement;
        }
        return ret;
    }

    public void setMeasurement(Reading measurement)
    {
        this.measurement = measurement;
    }

    /**
     * Each pair of complementary types shares one slot. A new notice therefore replaces whichever
     * of the pair currently sits there. Only the first matching slot is replaced. If no slot
     * matches, the notice is not stored, yet the timestamp is still updated.
     */
    public void updateNotice(NoticeV2 notice)
    {
        // Set before the search, so the time reflects the attempt even when nothing is replaced.
        timestamp = new DateTime();
        final NoticeV2.Type complement = notice.getType().getComplement();
        for (int i=0; i<treatmentNotice.getNotices().length; i++)
        {
            if (treatmentNotice.getNotices()[i].getType() == notice.getType() ||
                    treatmentNotice.getNotices()[i].getType() == complement)
            {
                treatmentNotice.getNotices()[i] = notice;
                break;
            }
        }
    }

    public void setSubmitted(boolean submitted)
    {
        this.submitted = submitted;
    }

    public RocheCoaguChekMeasurement getCoaguChekMeasurement()
    {
        RocheCoaguChekMeasurement ret = null;
        if (measurement != null && measurement instanceof RocheCoaguChekMeasurement)
        {
            ret = (RocheCoaguChekMeasurement) measurement;
        }
        return ret;
    }

    public void setFinished(boolean finished)
    {
        this.finished = finished;
    }

    public VenousPunctureMeasurement getVenousMeasurement()
    {
        VenousPunctureMeasurement ret = null;
        if (measurement != null && measurement instanceof VenousPunctureMeasurement)
        {
            ret = (VenousPunctureMeasurement) measurement;
        }
        return ret;
    }

    public boolean isSubmitted()
    {
        return submitted;
    }

    public boolean hasMeasurement()
    {
        return measurement != null;
    }

    public boolean isFinished()
    {
        return finished;
    }

    public DateTime getTimestamp()
    {
        return timestamp;
    }

    public TreatmentNoticeV2 getTreatmentNotice()
    {
        return treatmentNotice;
    }

    public void clearMeasurement()
    {
        measurement = null;
    }

    public void initDefaults()
    {
        submitted = false;
        finished = false;
        timestamp = null;

        // Nine slots, one per notice category; the position of each entry fixes where its category
        // lives in the array that updateNotice searches.
        final NoticeV2[] noticeNos = new NoticeV2[] {new NoticeV2No(NoticeV2.Type.NO_COMPLICATION),
                                        new NoticeV2No(NoticeV2.Type.NO_BLEEDING),
                                        new NoticeV2No(NoticeV2.Type.NO_THROMBOSIS),
                                        new NoticeV2No(NoticeV2.Type.NO_MEDICAL_PROCEDURE),
                                        new NoticeV2No(NoticeV2.Type.NO_HOSPITAL_ADMISSION),
                                        new NoticeV2No(NoticeV2.Type.NO_MEDICATION_CHANGE),
                                        new NoticeV2No(NoticeV2.Type.NO_DEVIATION_IN_MEDICATION_USE),
                                        new NoticeV2No(NoticeV2.Type.NO_PLANNED_VACATION),
                                        new NoticeV2No(NoticeV2.Type.NO_GENERAL_REMARK)};
        // A new array is installed each time, so notices put in by updateNotice are discarded.
        treatmentNotice.setNotices(noticeNos);
    }

    /**
     * Clears the reading as well as the flags, timestamp and notices, unlike initDefaults alone.
     */
    public void resetSession()
    {
        clearMeasurement();
        initDefaults();
    }
}
