/*
 * Identifies the medication an advice refers to by id, a flag marking it as a risk medication, and
 * a name pair. It is parcelled in the order id, flag, name. toString joins all three into one line
 * of text.
 */
package com.taltenor.apps.carexs.model.json.medication.advice;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.NamePair;

public class MedicationAdviceMedication implements Parcelable {
    private String id;
    /**
     * Because the field starts with "is", its accessors are isRiskMedication and
     * setIsRiskMedication.
     */
    private boolean isRiskMedication;
    private NamePair name;

    public MedicationAdviceMedication() {
    }

    protected MedicationAdviceMedication(Parcel in) {
        id = in.readString();
        // The flag is stored as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        isRiskMedication = in.readByte() != 0;
        name = in.readParcelable(NamePair.class.getClassLoader());
    }

    public static final Creator<MedicationAdviceMedication> CREATOR = new Creator<MedicationAdviceMedication>() {
        @Override
        public MedicationAdviceMedication createFromParcel(Parcel in) {
            return new MedicationAdviceMedication(in);
        }

        @Override
        public MedicationAdviceMedication[] newArray(int size) {
            return new MedicationAdviceMedication[size];
        }
    };

    public String getId() {
        return id;
    }

    public NamePair getName() {
        return name;
    }

    public boolean isRiskMedication() {
        return isRiskMedication;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsRiskMedication(boolean isRiskMedication) {
        this.isRiskMedication = isRiskMedication;
    }

    public void setName(NamePair name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (isRiskMedication ? 1 : 0));
        dest.writeParcelable(name, flags);
    }

    @Override
    public String toString() {
        // For id "7", a risk flag of true and a name text of "X", this returns "7 - true - X". The
        // text is read through getName().getName(), so the name pair has to be set before this is
        // called.
        return getId() + " - " + isRiskMedication() + " - " + getName().getName();
    }
}
