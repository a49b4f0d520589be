/*
 * Represents a muscle bleed, refined by a SMALL or LARGE size. The no-argument and size
 * constructors fix the base type to MUSCLE. The size can be set by enum or by ordinal through
 * setSpecificOrdinal. It is parcelled after the base type as an ordinal, with -1 for null.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class BleedingLocationMuscle extends BleedingLocation {
    public enum Size {
        SMALL,
        LARGE
    }
    private Size size;

    /**
     * Leaves size null, so getSpecificOrdinal returns UNDEFINED_SPECIFIC_ORDINAL until a size is
     * set.
     */
    public BleedingLocationMuscle() {
        super(Type.MUSCLE);
    }

    public BleedingLocationMuscle(Size size) {
        super(Type.MUSCLE);
        this.size = size;
    }

    public BleedingLocationMuscle(final @NonNull BleedingLocationMuscle other) {
        super(other);
        this.size = other.size;
    }

    /**
     * Reads the base type through super, then the size, mirroring writeToParcel.
     */
    protected BleedingLocationMuscle(Parcel in) {
        super(in);
        int tmpSize = in.readInt();
        this.size = tmpSize == -1 ? null : Size.values()[tmpSize];
    }

    /**
     * @return size
     */
    public Size getSize() {
        return size;
    }

    @Override
    public int getSpecificOrdinal() {
        return size != null ? size.ordinal() : UNDEFINED_SPECIFIC_ORDINAL;
    }

    /**
     * Set the size.
     *
     * @param size - the Size category
     */
    public void setSize(@NonNull final Size size) {
        this.size = size;
    }

    @Override
    public boolean setSpecificOrdinal(int specificOrdinal) {
        // Only 0 and 1 are valid: 1 sets LARGE and returns true, while 2 or -1 returns false and
        // leaves the size as it was.
        if (specificOrdinal >= 0 && specificOrdinal < BleedingLocationMuscle.Size.values().length) {
            this.size = BleedingLocationMuscle.Size.values()[specificOrdinal];
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Super writes the base type first, so the field order matches the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.size == null ? -1 : this.size.ordinal());
    }

    public static final Parcelable.Creator<BleedingLocationMuscle> CREATOR
            = new Parcelable.Creator<BleedingLocationMuscle>() {
        @Override
        public BleedingLocationMuscle createFromParcel(Parcel source) {
            return new BleedingLocationMuscle(source);
        }

        @Override
        public BleedingLocationMuscle[] newArray(int size) {
            return new BleedingLocationMuscle[size];
        }
    };
}
