/*
 * Represents a medication change notice with a date interval, a medication name and remarks,
 * parcelled after the base fields in the order interval, name, remarks. Two checks on the interval
 * support validation: one flags a missing or reversed interval, the other a missing start date.
 * The copy constructor gives the copy its own DateInterval.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;

import com.taltenor.apps.carexs.model.json.DateInterval;

public class NoticeV2MedicationChange extends NoticeV2 {
    public static final Creator<NoticeV2MedicationChange> CREATOR = new Creator<NoticeV2MedicationChange>() {
        @Override
        public NoticeV2MedicationChange createFromParcel(Parcel in) {
            return new NoticeV2MedicationChange(in);
        }

        @Override
        public NoticeV2MedicationChange[] newArray(int size) {
            return new NoticeV2MedicationChange[size];
        }
    };

    private DateInterval interval;

    private String medicationName;

    private String remarks;

    /**
     * Sets the type tag that marks this NoticeV2 subclass.
     */
    public NoticeV2MedicationChange() {
        type = Type.MEDICATION_CHANGE;
    }

    /**
     * This constructor is private, so only CREATOR can use it.
     */
    private NoticeV2MedicationChange(Parcel in) {
        super(in);
        interval = in.readParcelable(DateInterval.class.getClassLoader());
        medicationName = in.readString();
        remarks = in.readString();
    }

    public NoticeV2MedicationChange(NoticeV2MedicationChange other) {
        type = other.type;
        if (other.interval != null) {
            interval = new DateInterval(other.interval);
        }
        medicationName = other.medicationName;
        remarks = other.remarks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public DateInterval getInterval() {
        return interval;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * True when there is no interval, or when both ends are set and from comes after to. For
     * example, from 10 March to 5 March gives true, while equal dates or a null end give false.
     */
    public boolean isIntervalInvalid() {
        return interval == null || (interval.getFrom() != null && interval.getTo() != null && interval.getFrom().isAfter(interval.getTo()));
    }

    /**
     * Only the start is required by this check, so an interval with a null end still passes.
     */
    public boolean isMissingStartingInterval() {
        return interval == null || interval.getFrom() == null;
    }

    public void setInterval(DateInterval interval) {
        this.interval = interval;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(interval, flags);
        dest.writeString(medicationName);
        dest.writeString(remarks);
    }
}
