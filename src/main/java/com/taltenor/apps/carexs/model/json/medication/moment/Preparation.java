/*
 * Describes the preparation of a moment's dose: the prepared dose, the advice version it was based
 * on, a status string and the allowed actions from the JSON key "_allowedActions". It moves
 * between components as a Parcelable whose constructor and writeToParcel must read and write the
 * fields in the same order.
 */
package com.taltenor.apps.carexs.model.json.medication.moment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class Preparation implements Parcelable {

    @SerializedName("_allowedActions")
    private String[] allowedActions;

    private int medicationAdviceVersion;

    private float dose;

    private String status;

    /**
     * Only sets dose and advice version; status and allowedActions stay null until set.
     */
    public Preparation(float dose, int medicationAdviceVersion) {
        this.dose = dose;
        this.medicationAdviceVersion = medicationAdviceVersion;
    }

    /**
     * Reads version, dose, status and actions in the order writeToParcel writes them.
     */
    protected Preparation(Parcel in) {
    	medicationAdviceVersion = in.readInt();
    	dose = in.readFloat();
    	status = in.readString();
        allowedActions = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(medicationAdviceVersion);
    	dest.writeFloat(dose);
    	dest.writeString(status);
    	// A null array is written as such, and createStringArray returns null for it when reading.
    	dest.writeStringArray(allowedActions);
    }

    public static final Creator<Preparation> CREATOR = new Creator<Preparation>() {
        @Override
        public Preparation createFromParcel(Parcel in) {
            return new Preparation(in);
        }

        @Override
        public Preparation[] newArray(int size) {
            return new Preparation[size];
        }
    };

    public String[] getAllowedActions() {
        return allowedActions;
    }

    public float getDose() {
        return dose;
    }

    public int getMedicationAdviceVersion() {
        return medicationAdviceVersion;
    }

    public String getStatus() {
        return status;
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

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("allowedActions=").append(Arrays.toString(allowedActions));
        sb.append(", medicationAdviceVersion=").append(medicationAdviceVersion);
        sb.append(", dose=").append(dose);
        sb.append(", status='").append(status).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
