package com.taltenor.apps.carexs.model.json.anticoagulation.v2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Base for one bleeding location: a Type plus, in subclasses, one specific category addressed by
 * ordinal. Subclass parcels hold this type first and then their own value.
 */
public abstract class BleedingLocation implements Parcelable, Cloneable{

    public static final String JOINT = "Joint";
    public static final String INTRACRANIAL = "Intracranial";
    public static final String BLOOD_IN_STOOL = "BloodInStool";
    public static final String BLOOD_IN_URINE = "BloodInUrine";
    public static final String BLOOD_IN_COUGH = "BloodInCough";
    public static final String BLOOD_IN_VOMIT = "BloodInVomit";
    public static final String SKIN = "Skin";
    public static final String NOSE = "Nose";
    public static final String EYE = "Eye";
    public static final String MUSCLE = "Muscle";
    public static final String VAGINAL = "Vaginal";
    public static final String OTHER = "Other";

    /**
     * Returned by getSpecificOrdinal when no specific category is set or the subclass has none.
     */
    public static final int UNDEFINED_SPECIFIC_ORDINAL = -1;

    /**
     * Parcels store the ordinal, so the order of these constants, not of the string fields above,
     * decides what a parcelled number means. Reordering them changes how a given ordinal decodes.
     */
    public enum Type {
        @SerializedName(value = BleedingLocation.BLOOD_IN_STOOL)
        BLOOD_IN_STOOL,

        @SerializedName(value = BleedingLocation.BLOOD_IN_URINE)
        BLOOD_IN_URINE,

        @SerializedName(value = BleedingLocation.BLOOD_IN_COUGH)
        BLOOD_IN_COUGH,

        @SerializedName(value = BleedingLocation.BLOOD_IN_VOMIT)
        BLOOD_IN_VOMIT,

        @SerializedName(value = BleedingLocation.JOINT)
        JOINT,

        @SerializedName(value = BleedingLocation.INTRACRANIAL)
        INTRACRANIAL,

        @SerializedName(value = BleedingLocation.SKIN)
        SKIN,

        @SerializedName(value = BleedingLocation.NOSE)
        NOSE,

        @SerializedName(value = BleedingLocation.EYE)
        EYE,

        @SerializedName(value = BleedingLocation.MUSCLE)
        MUSCLE,

        @SerializedName(value = BleedingLocation.VAGINAL)
        VAGINAL,

        @SerializedName(value = BleedingLocation.OTHER)
        OTHER
    }

    @SerializedName(value = "_type")
    private Type type;

    public BleedingLocation(final @NonNull Type type) {
        this.type = type;
    }

    /**
     * Copies only the type; each subclass copy constructor copies its own field.
     */
    public BleedingLocation(final @NonNull BleedingLocation other) {
        this.type = other.type;
    }

    /**
     * -1 decodes to a null type; any other value indexes Type.values().
     */
    protected BleedingLocation(final Parcel inParcel) {
        int tmpType = inParcel.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return type - bleeding location type
     */
    public Type getType() {
        return type;
    }

    /**
     * Set bleeding location type
     * @param type - the BleedingLocation.Type
     */
    public void setType(@NonNull final Type type) {
        this.type = type;
    }

    /**
     * Returns specific bleeding location type ordinal.
     *
     * @return - for inheriting instances, returns the ordinal of an specific bleeding location
     * type or {@link #UNDEFINED_SPECIFIC_ORDINAL} if the specific ordinal isn't defined for that instance.
     */
    public abstract int getSpecificOrdinal();

    /**
     * Set specific bleeding location type given its ordinal.
     *
     * @param specificOrdinal - the specific ordinal.
     * @return if an specific bleeding location is defined for {@code specificOrdinal}, true is returned
     * and the internal specific type is updated accordingly. false is returned otherwise.
     */
    public abstract boolean setSpecificOrdinal(final int specificOrdinal);

    /**
     * Object.clone gives a shallow copy, which is enough here because this class and its
     * subclasses hold only enum fields.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes -1 for a null type. Subclasses call this before writing their own field, so the
        // base type always comes first.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
    }
}
