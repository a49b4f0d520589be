/*
 * Holds one version of a medication advice, with its dose, unit and whether it applies at the
 * moment's reference administration time; MedicationAdministrationMoment scans an array of these
 * and takes the first one whose flag is set. The class is package-private and parcels its fields
 * as version, flag, dose, then unit.
 */
package com.taltenor.apps.carexs.model.json.medication.moment;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.DoseUnit;

class MedicationAdviceVersion implements Parcelable {

    /**
     * Starts at -1 and keeps that value unless a setter, Gson or the parcel constructor supplies a
     * dose.
     */
    private float dose = -1;
    private int version;
    private boolean isEffectiveAtReferenceAdministrationTime;
    private DoseUnit doseUnit;

    public MedicationAdviceVersion() {
    }

    /**
     * Reads in the write order: int version, byte flag, float dose, then the DoseUnit parcelable;
     * any change must be made on both sides.
     */
    protected MedicationAdviceVersion(Parcel in) {
        version = in.readInt();
        // The flag travels as a byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        isEffectiveAtReferenceAdministrationTime = in.readByte() != 0;
        dose = in.readFloat();
        doseUnit = in.readParcelable(DoseUnit.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeByte((byte) (isEffectiveAtReferenceAdministrationTime ? 1 : 0));
        dest.writeFloat(dose);
        dest.writeParcelable(doseUnit, flags);
    }

    public static final Creator<MedicationAdviceVersion> CREATOR = new Creator<MedicationAdviceVersion>() {
        @Override
        public MedicationAdviceVersion createFromParcel(Parcel in) {
            return new MedicationAdviceVersion(in);
        }

        @Override
        public MedicationAdviceVersion[] newArray(int size) {
            return new MedicationAdviceVersion[size];
        }
    };

    public float getDose() {
        return dose;
    }

    public DoseUnit getDoseUnit() {
        return doseUnit;
    }

    public int getVersion() {
        return version;
    }

    public boolean isEffectiveAtReferenceAdministrationTime() {
        return isEffectiveAtReferenceAdministrationTime;
    }

    public void setDose(float dose) {
        this.dose = dose;
    }

    public void setDoseUnit(DoseUnit doseUnit) {
        this.doseUnit = doseUnit;
    }

    public void setEffectiveAtReferenceAdministrationTime(boolean isEffectiveAtReferenceAdministrationTime) {
        this.isEffectiveAtReferenceAdministrationTime = isEffectiveAtReferenceAdministrationTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("dose=").append(dose);
        sb.append(", version=").append(version);
        sb.append(", isEffectiveAtReferenceAdministrationTime=").append(isEffectiveAtReferenceAdministrationTime);
        sb.append(", doseUnit=").append(doseUnit);
        sb.append('}');
        return sb.toString();
    }

}
