/*
 * Describes a dose unit with a singular name, a plural name and a basis quantity. It is filled
 * through setters and passed between Android components as a Parcelable.
 */
package com.taltenor.apps.carexs.model.json;

import android.os.Parcel;
import android.os.Parcelable;

public class DoseUnit implements Parcelable {

    private String nameOne;
    private String nameMany;
    /**
     * Stays 0 until set, and toString leaves it out.
     */
    private int basisUnitQuantity;

    public DoseUnit() {
        // EMPTY
    }

    /**
     * Reads the two names and then the quantity, the same order writeToParcel uses; apart from the
     * empty constructor, this is the only way an instance gets built.
     */
    private DoseUnit(final Parcel in) {
        nameOne = in.readString();
        nameMany = in.readString();
        basisUnitQuantity = in.readInt();
    }

    public static final Parcelable.Creator<DoseUnit> CREATOR = new Parcelable.Creator<DoseUnit>() {
        @Override
        public DoseUnit createFromParcel(final Parcel in) {
            return new DoseUnit(in);
        }

        @Override
        public DoseUnit[] newArray(final int size) {
            return new DoseUnit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBasisUnitQuantity() {
        return basisUnitQuantity;
    }

    public String getNameMany() {
        return nameMany;
    }

    public String getNameOne() {
        return nameOne;
    }

    public void setBasisUnitQuantity(final int basisUnitQuantity) {
        this.basisUnitQuantity = basisUnitQuantity;
    }

    public void setNameMany(final String nameMany) {
        this.nameMany = nameMany;
    }

    public void setNameOne(final String nameOne) {
        this.nameOne = nameOne;
    }

    @Override
    public String toString() {
        return "DoseUnit(nameOne='" + nameOne + "', nameMany='" + nameMany + "')";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nameOne);
        dest.writeString(nameMany);
        dest.writeInt(basisUnitQuantity);
    }
}
