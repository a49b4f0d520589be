/*
 * Represents a joint bleed, refined by which joint: elbow, hip, knee, shoulder or other. The
 * no-argument and location constructors fix the base type to JOINT. The location can be set by
 * enum or by ordinal through setSpecificOrdinal. It is parcelled after the base type as an
 * ordinal, with -1 for null.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class BleedingLocationJoint extends BleedingLocation {
    public enum Location {
        ELBOW,
        HIP,
        KNEE,
        SHOULDER,
        OTHER
    }
    private Location location;

    /**
     * Leaves location null, so getSpecificOrdinal returns UNDEFINED_SPECIFIC_ORDINAL until one is
     * chosen.
     */
    public BleedingLocationJoint() {
        super(Type.JOINT);
    }

    public BleedingLocationJoint(Location location) {
        super(Type.JOINT);
        this.location = location;
    }

    public BleedingLocationJoint(final @NonNull BleedingLocationJoint other) {
        super(other);
        this.location = other.location;
    }

    /**
     * The index into Location.values() depends on declaration order, so a stored 2 reads back as
     * KNEE.
     */
    protected BleedingLocationJoint(Parcel in) {
        super(in);
        int tmpLocation = in.readInt();
        this.location = tmpLocation == -1 ? null : Location.values()[tmpLocation];
    }

    /**
     * @return the location
     */
    public Location getLocation() {
        return location;
    }

    @Override
    public int getSpecificOrdinal() {
        return location != null ? location.ordinal() : UNDEFINED_SPECIFIC_ORDINAL;
    }

    /**
     * Set the location
     *
     * @param location - the location category
     */
    public void setLocation(@NonNull final Location location) {
        this.location = location;
    }

    @Override
    public boolean setSpecificOrdinal(int specificOrdinal) {
        // Accepts 0 to 4: setSpecificOrdinal(4) sets OTHER and returns true, while 5 or -1 returns
        // false and keeps the old location.
        if (specificOrdinal >= 0 && specificOrdinal < BleedingLocationJoint.Location.values().length) {
            this.location = BleedingLocationJoint.Location.values()[specificOrdinal];
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Super writes the base type first, so the field order matches the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.location == null ? -1 : this.location.ordinal());
    }

    public static final Parcelable.Creator<BleedingLocationJoint> CREATOR
            = new Parcelable.Creator<BleedingLocationJoint>() {
        @Override
        public BleedingLocationJoint createFromParcel(Parcel source) {
            return new BleedingLocationJoint(source);
        }

        @Override
        public BleedingLocationJoint[] newArray(int size) {
            return new BleedingLocationJoint[size];
        }
    };
}
