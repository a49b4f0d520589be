/*
 * Base type for the process that produced an INR measurement, with subclasses adding their own
 * fields. Gson sets type from the JSON "_type" string through the enum's SerializedName values,
 * and in a Parcel the type goes first, as its enum ordinal.
 */
package com.taltenor.apps.carexs.model.json.inr;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public abstract class MeasurementProcess implements Parcelable {

    public enum Type {
        @SerializedName(value = "RatioCareV2")RATIOCARE,
        @SerializedName(value = "CoaguChekINRange")COAGUCHEKINRANGE,
        @SerializedName(value = "ManualEntry")MANUAL,
        @SerializedName(value = "RocheCoaguChekProII")COAGUCHEKPRO2,
        @SerializedName(value = "VenousPuncture")VENOUSE
    }
    /**
     * Repeats the JSON names of Type as plain string constants, so the two lists must be kept in
     * step by hand.
     */
    public interface MeasurementTypes {
        String RATIOCARE="RatioCareV2";
        String COAGUCHEKINRANGE="CoaguChekINRange";
        String MANUAL="ManualEntry";
        String COAGUCHEKPRO2="RocheCoaguChekProII";
        String VENOUSE="VenousPuncture";

    }
    @SerializedName(value = "_type")
    protected Type type;

    public Type getType() {
        return type;
    }

    /**
     * Default constructor for use with GSON
     */
    public MeasurementProcess() {
    }

    /*
     * Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null type. Otherwise the ordinal follows declaration order, so
        // COAGUCHEKINRANGE is 1, and reordering the enum changes what a written number reads back
        // as.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }

    protected MeasurementProcess(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
    }


}
