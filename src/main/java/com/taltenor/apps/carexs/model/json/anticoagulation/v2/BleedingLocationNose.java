/*
 * Represents a nosebleed, refined by whether it lasted shorter or longer than thirty minutes. The
 * no-argument and characteristics constructors fix the base type to NOSE. The duration category
 * can be set by enum or by ordinal through setSpecificOrdinal, which a caller can use without
 * knowing the subclass. The parcel layout is the base type ordinal followed by the characteristics
 * ordinal, with -1 standing for null in both.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class BleedingLocationNose extends BleedingLocation {
    public enum Characteristics {
        SHORTER_THAN_30_MINUTES,
        LONGER_THAN_30_MINUTES
    }

    private Characteristics characteristics;

    /**
     * Leaves characteristics null, so getSpecificOrdinal returns UNDEFINED_SPECIFIC_ORDINAL until
     * one is chosen.
     */
    public BleedingLocationNose() {
        super(Type.NOSE);
    }

    public BleedingLocationNose(Characteristics characteristics) {
        super(Type.NOSE);
        this.characteristics = characteristics;
    }

    /**
     * Copies the base type and the characteristics. Enum constants are singletons, so sharing the
     * reference is enough.
     */
    public BleedingLocationNose(final @NonNull BleedingLocationNose other) {
        super(other);
        this.characteristics = other.characteristics;
    }

    /**
     * The index into Characteristics.values() depends on declaration order, so a stored 1 reads
     * back as LONGER_THAN_30_MINUTES.
     */
    protected BleedingLocationNose(Parcel in) {
        super(in);
        int tmpCharacteristics = in.readInt();
        this.characteristics = tmpCharacteristics == -1 ? null : Characteristics.values()[tmpCharacteristics];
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
        // Only 0 and 1 are valid: 1 sets LONGER_THAN_30_MINUTES and returns true, while 2 or -1
        // returns false and keeps the old value.
        if (specificOrdinal >= 0 && specificOrdinal < BleedingLocationNose.Characteristics.values().length) {
            this.characteristics = BleedingLocationNose.Characteristics.values()[specificOrdinal];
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

    public static final Parcelable.Creator<BleedingLocationNose> CREATOR
            = new Parcelable.Creator<BleedingLocationNose>() {
        @Override
        public BleedingLocationNose createFromParcel(Parcel source) {
            return new BleedingLocationNose(source);
        }

        @Override
        public BleedingLocationNose[] newArray(int size) {
            return new BleedingLocationNose[size];
        }
    };
}
