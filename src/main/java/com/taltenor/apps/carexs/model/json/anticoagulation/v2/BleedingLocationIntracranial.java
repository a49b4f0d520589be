package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Intracranial bleeding has no specific category, so its parcel holds only the base type, and
 * there is no copy constructor.
 */
public class BleedingLocationIntracranial extends BleedingLocation {
    public BleedingLocationIntracranial() {
        super(Type.INTRACRANIAL);
    }

    /**
     * Reads only the base type, since this class writes nothing beyond what BleedingLocation
     * writes.
     */
    protected BleedingLocationIntracranial(Parcel in) {
        super(in);
    }

    /**
     * Not available. Attempts to set or get the specific bleeding type for a BleedingLocationIntracranial
     * instance will have no effect.
     *
     * @return -1.
     */
    @Override
    public int getSpecificOrdinal() {
        return UNDEFINED_SPECIFIC_ORDINAL;
    }

    /**
     * Not available. Attempts to set or get the specific bleeding type for a BleedingLocationIntracranial
     * instance will have no effect.
     *
     * @return false.
     */
    @Override
    public boolean setSpecificOrdinal(int specificOrdinal) {
        return false;
    }

    public static final Parcelable.Creator<BleedingLocationIntracranial> CREATOR
            = new Parcelable.Creator<BleedingLocationIntracranial>() {
        @Override
        public BleedingLocationIntracranial createFromParcel(Parcel source) {
            return new BleedingLocationIntracranial(source);
        }

        @Override
        public BleedingLocationIntracranial[] newArray(int size) {
            return new BleedingLocationIntracranial[size];
        }
    };
}
