/*
 * Holds a name's four parts, filled from a FullNameJSON by fromJson or rebuilt from a Parcel, and
 * hands them out through getters only. Because the no-argument constructor is private and there
 * are no setters, the parts are fixed once an instance is built. The parcel constructor must read
 * the four strings in the order writeToParcel writes them, or the parts land in the wrong fields.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.FullNameJSON;

/**
 * A person's name in parts; PatientNameFormatter joins them for display. Unset parts stay null.
 */
public class PatientName implements Parcelable {

    /**
     * Any part may be null; writeString and readString carry a null through a parcel as null.
     */
    private String title;
    private String firstName;
    private String middleName;
    private String lastName;

    /**
     * The salutation becomes the title and the tussenvoegsel the middle name.
     */
    public static PatientName fromJson(FullNameJSON json) {
        // A null json throws NullPointerException at the first field read; the strings are taken
        // over as they are, without trimming or checks.
        PatientName name = new PatientName();
        name.title = json.salutation;
        name.firstName = json.firstName;
        name.middleName = json.tussenvoegsel;
        name.lastName = json.lastName;
        return name;
    }

    /**
     * Keeps callers from building an empty name, so fromJson and the parcel constructor are the
     * ways in.
     */
    private PatientName() {
    }

    /**
     * Read order is title, first, middle, last, as in writeToParcel.
     */
    protected PatientName(Parcel in) {
        title = in.readString();
        firstName = in.readString();
        middleName = in.readString();
        lastName = in.readString();
    }

    /**
     * Android finds this field by name when it reads a PatientName from a parcel, so it has to
     * stay public, static and named CREATOR.
     */
    public static final Creator<PatientName> CREATOR = new Creator<PatientName>() {
        @Override
        public PatientName createFromParcel(Parcel in) {
            return new PatientName(in);
        }

        @Override
        public PatientName[] newArray(int size) {
            return new PatientName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor: title, first, middle, last.
        dest.writeString(title);
        dest.writeString(firstName);
        dest.writeString(middleName);
        dest.writeString(lastName);
    }

    public String getTitle() {
        return title;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    @Override
    public String toString() {
        // Unset parts print as 'null' inside the quotes.
        return "{title='" + title + "', firstName='" + firstName + "', middleName='" + middleName + "', lastName='" + lastName + "'}";
    }
}
