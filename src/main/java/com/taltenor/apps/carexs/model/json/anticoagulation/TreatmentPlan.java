/*
 * Groups a therapeutic range, the anticoagulation medication as a NameValue, and a last-updated
 * Timestamp. Parcelling writes the range, then only the medication's name as a string, then the
 * timestamp, and the Parcel constructor reads them back in that order. Because only the name
 * crosses the Parcel, the medication arrives as a fresh NameValue built from that name, and no
 * other state of the original NameValue is written.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.NameValue;
import com.taltenor.apps.carexs.model.json.common.Timestamp;

public class TreatmentPlan implements Parcelable {
    public static final Parcelable.Creator<TreatmentPlan> CREATOR
            = new Parcelable.Creator<TreatmentPlan>() {
        @Override
        public TreatmentPlan createFromParcel(Parcel source) {
            return new TreatmentPlan(source);
        }

        @Override
        public TreatmentPlan[] newArray(int size) {
            return new TreatmentPlan[size];
        }
    };
    private NameValue anticoagulationTreatmentMedication;
    private Timestamp lastUpdated;
    private TherapeuticRange therapeuticRange;

    public TreatmentPlan() {

    }

    /**
     * A NameValue is created here even when the written name was null. A plan parcelled with no
     * medication therefore comes back with a non-null NameValue whose name is null.
     */
    protected TreatmentPlan(Parcel in) {
        this.therapeuticRange = in.readParcelable(TherapeuticRange.class.getClassLoader());
        this.anticoagulationTreatmentMedication = new NameValue();
        this.anticoagulationTreatmentMedication.setName(in.readString());
        this.lastUpdated = in.readParcelable(Timestamp.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public NameValue getAnticoagulationTreatmentMedication() {
        return anticoagulationTreatmentMedication;
    }

    public Timestamp getLastUpdated() {
        return lastUpdated;
    }

    public TherapeuticRange getTherapeuticRange() {
        return therapeuticRange;
    }

    /**
     * @param anticoagulationTreatmentMedication - the anticoagulationTreatmentMedication
     */
    public void setAnticoagulationTreatmentMedication(
            final NameValue anticoagulationTreatmentMedication) {
        this.anticoagulationTreatmentMedication = anticoagulationTreatmentMedication;
    }

    /**
     * @param lastUpdated - the lastUpdated
     */
    public void setLastUpdated(final Timestamp lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * @param therapeuticRange - the therapeuticRange
     */
    public void setTherapeuticRange(final TherapeuticRange therapeuticRange) {
        this.therapeuticRange = therapeuticRange;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.therapeuticRange, flags);
        // Writes null when there is no medication, so the reader still finds a string at this
        // position and the timestamp that follows stays aligned.
        dest.writeString(this.anticoagulationTreatmentMedication == null
                ? null : this.anticoagulationTreatmentMedication.getName());
        dest.writeParcelable(this.lastUpdated, flags);
    }
}
