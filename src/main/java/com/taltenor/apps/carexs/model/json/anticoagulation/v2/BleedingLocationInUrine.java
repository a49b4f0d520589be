/*
 * Represents blood in urine, refined by its appearance: pink, clear red or clotted. The
 * no-argument and characteristics constructors fix the base type to BLOOD_IN_URINE. The appearance
 * can be set by enum or by ordinal through setSpecificOrdinal. The parcel layout is the base type
 * ordinal followed by the characteristics ordinal, with -1 standing for null in both.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class BleedingLocationInUrine extends BleedingLocation {
    public enum Characteristics {
        PINK,
        CLEAR_RED,
        CLOTTED
    }

    private Characteristics characteristics;

    /**
     * Leaves characteristics null, so getSpecificOrdinal returns UNDEFINED_SPECIFIC_ORDINAL until
     * one is chosen.
     */
    public BleedingLocationInUrine() {
        super(Type.BLOOD_IN_URINE);
    }

    public BleedingLocationInUrine(Characteristics characteristics) {
        super(Type.BLOOD_IN_URINE);
        this.characteristics = characteristics;
    }

    /**
     * Copies the base type and the characteristics. Enum constants are singletons, so sharing the
     * reference is enough.
     */
    public BleedingLocationInUrine(final @NonNull BleedingLocationInUrine other) {
        super(other);
        this.characteristics = other.characteristics;
    }

    /**
     * The index into Characteristics.values() depends on declaration order, so a stored 1 reads
     * back as CLEAR_RED.
     */
    protected BleedingLocationInUrine(Parcel in) {
        super(in);
        int tmpLocation = in.readInt();
        this.characteristics = tmpLocation == -1 ? null : Characteristics.values()[tmpLocation];
    }

    /**
     * @return the characteristics
     */
    public Characteristics getCharacteristics() {
        return characteristics;
    }
    @Override
    public int getSpecificOrdinal() {
        return characteristics != null ? characteristics.ordinal() : UNDEFINED_SPECIFIC_ORDINAL;
    }
    /**
     * Set the characteristics
     *
     * @param characteristics - the characteristics category
     */
    public void setCharacteristics(@NonNull final Characteristics characteristics) {
        this.characteristics = characteristics;
    }

    @Override
    public boolean setSpecificOrdinal(int specificOrdinal) {
        // Accepts 0 to 2: setSpecificOrdinal(2) sets CLOTTED and returns true, while 3 or -1
        // returns false and keeps the old value.
        if (specificOrdinal >= 0 && specificOrdinal < BleedingLocationInUrine.Characteristics.values().length) {
            this.characteristics = BleedingLocationInUrine.Characteristics.values()[specificOrdinal];
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Super writes the base type first, so the field order matches the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.characteristics == null ? -1 : this.characteristics.ordinal());
    }

    public static final Parcelable.Creator<BleedingLocationInUrine> CREATOR
            = new Parcelable.Creator<BleedingLocationInUrine>() {
        @Override
        public BleedingLocationInUrine createFromParcel(Parcel source) {
            return new BleedingLocationInUrine(source);
        }

        @Override
        public BleedingLocationInUrine[] newArray(int size) {
            return new BleedingLocationInUrine[size];
        }
    };
}
