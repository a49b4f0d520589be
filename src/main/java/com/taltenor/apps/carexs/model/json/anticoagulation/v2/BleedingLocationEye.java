/*
 * Represents an eye bleed refined by one of three characteristics: less than half of the
 * conjunctiva, more than half, or intraocular. The no-argument and characteristics constructors
 * fix the base type to EYE. The detail can be set by enum or by ordinal through
 * setSpecificOrdinal. The parcel layout is the base type ordinal followed by the characteristics
 * ordinal, with -1 standing for null in both.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class BleedingLocationEye extends BleedingLocation {
    public enum Characteristics {
        LESS_THAN_HALF_OF_CONJUNCTIVA,
        MORE_THAN_HALF_OF_CONJUNCTIVA,
        INTRAOCULAR
    }

    private Characteristics characteristics;

    /**
     * Leaves characteristics null, so getSpecificOrdinal returns UNDEFINED_SPECIFIC_ORDINAL until
     * one is chosen.
     */
    public BleedingLocationEye() {
        super(Type.EYE);
    }

    public BleedingLocationEye(Characteristics characteristics) {
        super(Type.EYE);
        this.characteristics = characteristics;
    }

    /**
     * Copies the base type and the characteristics. Enum constants are singletons, so sharing the
     * reference is enough.
     */
    public BleedingLocationEye(final @NonNull BleedingLocationEye other) {
        super(other);
        this.characteristics = other.characteristics;
    }

    /**
     * The index into Characteristics.values() depends on declaration order, so a stored 2 reads
     * back as INTRAOCULAR.
     */
    protected BleedingLocationEye(Parcel in) {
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
        // Accepts 0 to 2: setSpecificOrdinal(2) sets INTRAOCULAR and returns true, while 3 returns
        // false and keeps the old value.
        if (specificOrdinal >= 0 && specificOrdinal < BleedingLocationEye.Characteristics.values().length) {
            this.characteristics = BleedingLocationEye.Characteristics.values()[specificOrdinal];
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

    public static final Parcelable.Creator<BleedingLocationEye> CREATOR
            = new Parcelable.Creator<BleedingLocationEye>() {
        @Override
        public BleedingLocationEye createFromParcel(Parcel source) {
            return new BleedingLocationEye(source);
        }

        @Override
        public BleedingLocationEye[] newArray(int size) {
            return new BleedingLocationEye[size];
        }
    };
}
