/*
 * Carries the id, version and optional dose of a medication advice and passes them between Android
 * components as a Parcelable. A dose of -1 marks that no dose is set. toString leaves the dose out
 * for any negative value.
 */
package com.taltenor.apps.carexs.model.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data holder object for Medication Advices.
 */
public class MedicationAdviceData implements Parcelable {

    private float dose;
    private String id;
    private int version;


    /**
     * Use this when no dose is known; the dose becomes the -1 marker.
     */
    public MedicationAdviceData(final String id, final int version) {
        dose = -1;      // -1 means no value set!

        this.id = id;
        this.version = version;
    }

    public MedicationAdviceData(final String id, final int version, final float dose) {
        this.dose = dose;

        this.id = id;
        this.version = version;
    }

    protected MedicationAdviceData(Parcel in) {
        // The -1 is overwritten by the float read below; fields are read as id, version, dose, the
        // order writeToParcel writes them.
        dose = -1;
        id = in.readString();
        version = in.readInt();
        dose = in.readFloat();
    }

    public static final Creator<MedicationAdviceData> CREATOR = new Creator<MedicationAdviceData>() {
        @Override
        public MedicationAdviceData createFromParcel(Parcel in) {
            return new MedicationAdviceData(in);
        }

        @Override
        public MedicationAdviceData[] newArray(int size) {
            return new MedicationAdviceData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public float getDose() {
        return dose;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public void setDose(final float dose) {
        this.dose = dose;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    @Override
    public String toString() {

        final StringBuilder buffer = new StringBuilder();
        buffer.append('{');
        // Negative doses, including the -1 marker, are left out; for example dose -1, id "x",
        // version 2 prints as {, id='x', version=2}.
        if(dose >= 0) {
            buffer.append("dose=").append(dose);
        }
        buffer.append(", id='").append(id).append('\'');
        buffer.append(", version=").append(version);
        buffer.append('}');

        return buffer.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(version);
        // A dose of -1 is written as is, so an unset dose stays unset after the round trip.
        dest.writeFloat(dose);
    }
}
