/*
 * Specialises a bleeding location with a SMALL or LARGE amount; unlike the other subclasses, the
 * caller supplies the bleeding type instead of it being fixed. The amount can be read and set
 * directly or through the ordinal-based getSpecificOrdinal and setSpecificOrdinal. It is parcelled
 * after the base type as an ordinal, with -1 for null.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class BleedingLocationAmount extends BleedingLocation {
    public enum Amount {
        SMALL,
        LARGE
    }
    private Amount amount;

    public BleedingLocationAmount(Type type, Amount amount) {
        super(type);
        this.amount = amount;
    }

    /**
     * Leaves amount null, so getSpecificOrdinal reports UNDEFINED_SPECIFIC_ORDINAL until an amount
     * is set.
     */
    public BleedingLocationAmount(Type type) {
        super(type);
    }

    public BleedingLocationAmount(final @NonNull BleedingLocationAmount other) {
        super(other);
        this.amount = other.amount;
    }

    /**
     * Reads the base type first through super, then the amount, matching writeToParcel.
     */
    protected BleedingLocationAmount(Parcel in) {
        super(in);
        int tmpAmount = in.readInt();
        this.amount = tmpAmount == -1 ? null : Amount.values()[tmpAmount];
    }

    /**
     * @return the amount
     */
    public Amount getAmount() {
        return amount;
    }

    @Override
    public int getSpecificOrdinal() {
        return amount != null ? amount.ordinal() : UNDEFINED_SPECIFIC_ORDINAL;
    }

    /**
     * Set the amount
     *
     * @param amount - the amount category
     */
    public void setAmount(@NonNull final Amount amount) {
        this.amount = amount;
    }

    @Override
    public boolean setSpecificOrdinal(int specificOrdinal) {
        // Only 0 and 1 map to SMALL and LARGE. For example, 2 or -1 returns false and leaves the
        // current amount untouched.
        if (specificOrdinal >= 0 && specificOrdinal < BleedingLocationAmount.Amount.values().length) {
            this.amount = BleedingLocationAmount.Amount.values()[specificOrdinal];
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base type must be written before the amount because the Parcel constructor calls
        // super first.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.amount == null ? -1 : this.amount.ordinal());
    }

    public static final Parcelable.Creator<BleedingLocationAmount> CREATOR
            = new Parcelable.Creator<BleedingLocationAmount>() {
        @Override
        public BleedingLocationAmount createFromParcel(Parcel source) {
            return new BleedingLocationAmount(source);
        }

        @Override
        public BleedingLocationAmount[] newArray(int size) {
            return new BleedingLocationAmount[size];
        }
    };
}
