/*
 * Holds the inr, pt and qc readings of one measurement as nullable Floats, so a missing value
 * stays null through Gson and through Parcel copies. In a parcel each field travels as a tagged
 * value in a fixed order.
 */
package com.taltenor.apps.carexs.model.json.inr;

import android.os.Parcel;
import android.os.Parcelable;

public class INRMeasuredValues implements Parcelable {

    private Float inr;
    private Float pt;
    private Float qc;

    public INRMeasuredValues() {
    }

    /**
     * Boxes the three primitives, so values set through this constructor are never null.
     */
    public INRMeasuredValues(float inr, float pt, float qc) {
        this.inr = inr;
        this.pt = pt;
        this.qc = qc;
    }

    public Float getInr() {
        return inr;
    }

    public void setInr(Float inr) {
        this.inr = inr;
    }

    public Float getPt() {
        return pt;
    }

    public void setPt(Float pt) {
        this.pt = pt;
    }

    public Float getQc() {
        return qc;
    }

    public void setQc(Float qc) {
        this.qc = qc;
    }

    @Override
    public String toString() {
        return "INRMeasuredValues{" +
                "inr=" + inr +
                ", pt=" + pt +
                ", qc=" + qc +
                '}';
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
        // writeValue tags each Float with its type, so a null field is written as null and
        // restored as null by readValue; the order inr, pt, qc must match the parcel constructor.
        dest.writeValue(this.inr);
        dest.writeValue(this.pt);
        dest.writeValue(this.qc);
    }

    protected INRMeasuredValues(Parcel in) {
        this.inr = (Float) in.readValue(Float.class.getClassLoader());
        this.pt = (Float) in.readValue(Float.class.getClassLoader());
        this.qc = (Float) in.readValue(Float.class.getClassLoader());
    }

    public static final Creator<INRMeasuredValues> CREATOR = new Creator<INRMeasuredValues>() {
        @Override
        public INRMeasuredValues createFromParcel(Parcel source) {
            return new INRMeasuredValues(source);
        }

        @Override
        public INRMeasuredValues[] newArray(int size) {
            return new INRMeasuredValues[size];
        }
    };
}
