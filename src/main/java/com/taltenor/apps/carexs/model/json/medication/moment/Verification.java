/*
 * Holds a dose double check, either as Gson reads it from the server or as the app builds it from
 * a dose and an advice version, and carries it through a Parcel. The nested SecondPerson names the
 * checker and is itself Parcelable, so a Verification writes both persons as nested parcelables.
 * Parcelling writes the advice version, dose, allowed actions, first person and second person in
 * that order, and the parcel constructor reads them back in the same order. After construction,
 * only the second person can be changed.
 */
package com.taltenor.apps.carexs.model.json.medication.moment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.taltenor.apps.carexs.model.json.common.Actor;

import java.util.Arrays;

/**
 * Double check of a moment's dose: the first person is the one who registered it, the second the
 * one who checked it. Gson fills allowedActions from "_allowedActions".
 */
public class Verification implements Parcelable {

    /**
     * Null when the JSON has no "_allowedActions"; writeStringArray and createStringArray carry a
     * null array through a parcel as null.
     */
    @SerializedName("_allowedActions")
    private String[] allowedActions;

    private int medicationAdviceVersion;

    private float dose;

    private Actor firstPerson;

    /**
     * Null until the server sends one or setSecondPerson is called.
     */
    private SecondPerson secondPerson;

    /**
     * Only dose and advice version are set here, as in Preparation.
     */
    public Verification(float dose, int medicationAdviceVersion) {
        // allowedActions, firstPerson and secondPerson stay null on this path.
        this.dose = dose;
        this.medicationAdviceVersion = medicationAdviceVersion;
    }

    /**
     * Read order is advice version, dose, actions, first and second person, as in writeToParcel.
     */
    protected Verification(Parcel in) {
        // readInt and readFloat must pair with writeInt and writeFloat in the same order; swapping
        // them would misread the bytes without any error.
        medicationAdviceVersion = in.readInt();
        dose = in.readFloat();
        allowedActions = in.createStringArray();
        // A null person comes back as null, because writeParcelable writes a null marker for it.
        firstPerson = in.readParcelable(Actor.class.getClassLoader());
        secondPerson = in.readParcelable(SecondPerson.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(medicationAdviceVersion);
        dest.writeFloat(dose);
        dest.writeStringArray(allowedActions);
        // The flags are passed on to the nested persons as they were given.
        dest.writeParcelable(firstPerson, flags);
        dest.writeParcelable(secondPerson, flags);
    }

    /**
     * Android looks up CREATOR by name to rebuild a Verification from a parcel.
     */
    public static final Creator<Verification> CREATOR = new Creator<Verification>() {
        @Override
        public Verification createFromParcel(Parcel in) {
            return new Verification(in);
        }

        @Override
        public Verification[] newArray(int size) {
            return new Verification[size];
        }
    };

    /**
     * Returns the field's own array, so a caller that changes its elements changes this
     * Verification.
     */
    public String[] getAllowedActions() {
        return allowedActions;
    }

    public float getDose() {
        return dose;
    }

    public Actor getFirstPerson() {
        return firstPerson;
    }

    public SecondPerson getSecondPerson() {
        return secondPerson;
    }

    public void setSecondPerson(SecondPerson secondPerson) {
        this.secondPerson = secondPerson;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        // Arrays.toString prints the actions' contents, or "null" for a missing array.
        sb.append("allowedActions=").append(Arrays.toString(allowedActions));
        sb.append(", medicationAdviceVersion=").append(medicationAdviceVersion);
        sb.append(", dose=").append(dose);
        // The persons print through their own toString, or as null.
        sb.append(", firstPerson=").append(firstPerson);
        sb.append(", secondPerson=").append(secondPerson);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The person who checked the dose; an offline check names them with type "OfflinePerson".
     */
    public static class SecondPerson implements Parcelable {

        private String displayName;

        private String role;

        private String phone;

        /**
         * Gson reads and writes this field under the JSON key "_type".
         */
        @SerializedName("_type")
        private String type;

        public SecondPerson(String displayName, String role, String phone, String type) {
            this.displayName = displayName;
            this.role = role;
            this.phone = phone;
            this.type = type;
        }

        /**
         * Reads the strings in the order writeToParcel writes them: display name, role, phone,
         * type.
         */
        protected SecondPerson(Parcel in) {
            displayName = in.readString();
            role = in.readString();
            phone = in.readString();
            type = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match the parcel constructor.
            dest.writeString(displayName);
            dest.writeString(role);
            dest.writeString(phone);
            dest.writeString(type);
        }

        /**
         * Android looks up CREATOR by name to rebuild a SecondPerson, including when Verification
         * reads it as a nested parcelable.
         */
        public static final Creator<SecondPerson> CREATOR = new Creator<SecondPerson>() {
            @Override
            public SecondPerson createFromParcel(Parcel in) {
                return new SecondPerson(in);
            }

            @Override
            public SecondPerson[] newArray(int size) {
                return new SecondPerson[size];
            }
        };

        public String getDisplayName() {
            return displayName;
        }

        public String getRole() {
            return role;
        }

        public String getPhone() {
            return phone;
        }

        @Override
        public String toString() {
            // Unset fields print as 'null'.
            return "{displayName='" + displayName + "', role='" + role + "', phone='" + phone + "', type='" + type + "'}";
        }
    }
}
