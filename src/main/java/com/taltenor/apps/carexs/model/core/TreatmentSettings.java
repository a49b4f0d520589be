/*
 * Holds the medication name, therapeutic range and last update time for an anticoagulation
 * treatment, filled through setters after the no-argument constructor. As a Parcelable it writes
 * the three fields in a fixed order that the protected Parcel constructor reads back identically,
 * so adding a field means changing both places.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;

import org.joda.time.DateTime;

/**
 * Information saved on an anticoagulation treatment
 */
public class TreatmentSettings implements Parcelable {

    private String medicationName;
    private TherapeuticRange therapeuticRange;
    private DateTime lastUpdateDateTime;

    /**
     * Leaves every field null; callers populate it through the setters.
     */
    public TreatmentSettings() {}

    /**
     * Reads name, range and time in the order writeToParcel writes them; the range is rebuilt with
     * the TherapeuticRange class loader and the time comes back as a serialized DateTime.
     */
    protected TreatmentSettings(Parcel in) {
        medicationName = in.readString();
        therapeuticRange = in.readParcelable(TherapeuticRange.class.getClassLoader());
        lastUpdateDateTime = (DateTime) in.readSerializable();
    }

    public String getMedicationName() {
        return medicationName;
    }

    public void setTherapeuticRange(TherapeuticRange therapeuticRange) {
        this.therapeuticRange = therapeuticRange;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }

    public void setLastUpdateDateTime(DateTime lastUpdateDateTime) {
        this.lastUpdateDateTime = lastUpdateDateTime;
    }

    public TherapeuticRange getTherapeuticRange() {
        return therapeuticRange;
    }

    public DateTime getLastUpdateDateTime() {
        return lastUpdateDateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // The medication name is printed under the anticoagulationTreatmentMedication label, and
        // null fields appear as the text null.
        final StringBuilder sb = new StringBuilder("{");

        sb.append("anticoagulationTreatmentMedication='")
          .append(medicationName)
          .append('\'');
        sb.append(", therapeuticRange=")
                .append(therapeuticRange);
        sb.append(", lastUpdateDateTime=")
                .append(lastUpdateDateTime);

        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(medicationName);
        // A null range is written as a null Parcelable and reads back as null.
        dest.writeParcelable(therapeuticRange, flags);
        dest.writeSerializable(lastUpdateDateTime);
    }

    public static final Creator<TreatmentSettings> CREATOR = new Creator<TreatmentSettings>() {
        @Override
        public TreatmentSettings createFromParcel(Parcel in) {
            return new TreatmentSettings(in);
        }

        @Override
        public TreatmentSettings[] newArray(int size) {
            return new TreatmentSettings[size];
        }
    };
}
