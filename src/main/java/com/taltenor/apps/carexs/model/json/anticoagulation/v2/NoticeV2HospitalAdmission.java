/*
 * Holds a hospital admission notice: a date interval plus free-text specialism, hospital, reason
 * and remarks, with a parcel form and a copy constructor. writeToParcel writes the base fields
 * through super, then the interval as a parcelable, then the four strings in a fixed order. The
 * protected parcel constructor reads them back in the same order. Swapping two string writes on
 * only one side would silently put each value into the wrong field.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;

import com.taltenor.apps.carexs.model.json.DateInterval;

public class NoticeV2HospitalAdmission extends NoticeV2 {
    public static final Creator<NoticeV2HospitalAdmission> CREATOR = new Creator<NoticeV2HospitalAdmission>() {
        @Override
        public NoticeV2HospitalAdmission createFromParcel(Parcel in) {
            return new NoticeV2HospitalAdmission(in);
        }

        @Override
        public NoticeV2HospitalAdmission[] newArray(int size) {
            return new NoticeV2HospitalAdmission[size];
        }
    };

    private DateInterval interval;

    private String specialism;

    private String hospital;

    private String reason;

    private String remarks;

    /**
     * Sets the type tag that marks this NoticeV2 subclass.
     */
    public NoticeV2HospitalAdmission() {
        type = Type.HOSPITAL_ADMISSION;
    }

    protected NoticeV2HospitalAdmission(Parcel in) {
        super(in);
        // DateInterval's class loader lets the parcel find its CREATOR, and an interval written as
        // null reads back as null.
        interval = in.readParcelable(DateInterval.class.getClassLoader());
        specialism = in.readString();
        hospital = in.readString();
        reason = in.readString();
        remarks = in.readString();
    }

    /**
     * The interval is duplicated through its copy constructor so the two notices don't share one
     * instance. The strings are immutable and are shared as they are.
     */
    public NoticeV2HospitalAdmission(NoticeV2HospitalAdmission other) {
        type = other.type;
        if (other.interval != null) {
            interval = new DateInterval(other.interval);
        }
        specialism = other.specialism;
        hospital = other.hospital;
        reason = other.reason;
        remarks = other.remarks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHospital() {
        return hospital;
    }

    public DateInterval getInterval() {
        return interval;
    }

    public String getReason() {
        return reason;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getSpecialism() {
        return specialism;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setInterval(DateInterval interval) {
        this.interval = interval;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSpecialism(String specialism) {
        this.specialism = specialism;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(interval, flags);
        dest.writeString(specialism);
        dest.writeString(hospital);
        dest.writeString(reason);
        dest.writeString(remarks);
    }
}
