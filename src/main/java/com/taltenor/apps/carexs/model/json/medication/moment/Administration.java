/*
 * Captures one medication administration: the dose given, the time it actually took place, the
 * advice version it followed and the actions allowed on it. Gson fills it from JSON, where the
 * permitted actions arrive under the key "_allowedActions". The class also passes between Android
 * components as a Parcelable, written and read in the order time, version, dose, actions.
 */
package com.taltenor.apps.carexs.model.json.medication.moment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.joda.time.DateTime;

public class Administration implements Parcelable {
    private DateTime actualAdministrationTime;

    private int medicationAdviceVersion;

    /**
     * Stays -1 until the three-argument constructor or setDose replaces it; the no-argument
     * constructor keeps it, and the value is parcelled unchanged.
     */
    private float dose = -1f;

    /**
     * Maps the JSON key "_allowedActions" onto this field, so the Java name can drop the
     * underscore while the JSON keeps it.
     */
    @SerializedName(value = "_allowedActions")
    private String[] allowedActions;

    public Administration() {
    }

    /**
     * Leaves allowedActions null; only Gson, the parcel constructor or setAllowedActions fill it.
     */
    public Administration(float dose, DateTime actualAdministrationTime, int medicationAdviceVersion) {
        this.dose = dose;
        this.actualAdministrationTime = actualAdministrationTime;
        this.medicationAdviceVersion = medicationAdviceVersion;
    }

    protected Administration(Parcel in) {
        // The fields are read back in the same order writeToParcel writes them: time, version,
        // dose, actions.
        actualAdministrationTime = (DateTime) in.readSerializable();
        medicationAdviceVersion = in.readInt();
        dose = in.readFloat();
        allowedActions = in.createStringArray();
    }

    public static final Creator<Administration> CREATOR = new Creator<Administration>() {
        @Override
        public Administration createFromParcel(Parcel in) {
            return new Administration(in);
        }

        @Override
        public Administration[] newArray(int size) {
            return new Administration[size];
        }
    };

    public DateTime getActualAdministrationTime() {
        return actualAdministrationTime;
    }

    public String[] getAllowedActions() {
        return allowedActions;
    }

    public float getDose() {
        return dose;
    }

    public int getMedicationAdviceVersion() {
        return medicationAdviceVersion;
    }

    public void setActualAdministrationTime(DateTime actualAdministrationTime) {
        this.actualAdministrationTime = actualAdministrationTime;
    }

    public void setAllowedActions(String[] allowedActions) {
        this.allowedActions = allowedActions;
    }

    public void setDose(float dose) {
        this.dose = dose;
    }

    public void setMedicationAdviceVersion(int medicationAdviceVersion) {
        this.medicationAdviceVersion = medicationAdviceVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(actualAdministrationTime);
        dest.writeInt(medicationAdviceVersion);
        dest.writeFloat(dose);
        dest.writeStringArray(allowedActions);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("actualAdministrationTime=").append(actualAdministrationTime);
        sb.append(", medicationAdviceVersion=").append(medicationAdviceVersion);
        sb.append(", dose=").append(dose);
        // Arrays.toString prints the elements and gives "null" for a null array. So dose 2.5,
        // version 3 and no actions yield "{actualAdministrationTime=...,
        // medicationAdviceVersion=3, dose=2.5, allowedActions=null}".
        sb.append(", allowedActions=").append(Arrays.toString(allowedActions));
        sb.append('}');
        return sb.toString();
    }
}
