/*
 * Pairs a reference administration time with a source label and parcels both;
 * MedicationAdministrationMoment treats the moment as advised when the source equals "Advice".
 */
package com.taltenor.apps.carexs.model.json.medication.moment;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class ReferenceAdministrationTime implements Parcelable {

    private String source;

    /**
     * Joda DateTime, parcelled through Java serialization because Parcel has no writer for this
     * type.
     */
    private DateTime localISO;

    public ReferenceAdministrationTime() {
    }

    public ReferenceAdministrationTime(String source, DateTime localISO) {
        this.source = source;
        this.localISO = localISO;
    }

    /**
     * Reads source and then the serialized DateTime, matching writeToParcel; the cast expects a
     * DateTime or null to have been written.
     */
    protected ReferenceAdministrationTime(Parcel in) {
        source = in.readString();
        localISO = (DateTime) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        // writeSerializable also accepts null, so a missing time comes back as null after the
        // round trip.
        dest.writeSerializable(localISO);

    }

    public static final Creator<ReferenceAdministrationTime> CREATOR = new Creator<ReferenceAdministrationTime>() {
        @Override
        public ReferenceAdministrationTime createFromParcel(Parcel in) {
            return new ReferenceAdministrationTime(in);
        }

        @Override
        public ReferenceAdministrationTime[] newArray(int size) {
            return new ReferenceAdministrationTime[size];
        }
    };

    public DateTime getLocalISO() {
        return localISO;
    }

    public String getSource() {
        return source;
    }

    public void setLocalISO(DateTime localISO) {
        this.localISO = localISO;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("localISO=").append(localISO);
        sb.append(", source='").append(source).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
