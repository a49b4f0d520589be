/*
 * Holds a name and its short form. Gson fills both fields through the empty constructor, there are
 * no setters, and a Parcel holds name then nameShort, which the parcel constructor reads back in
 * the same order.
 */
package com.taltenor.apps.carexs.model.json.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A name with its short form, such as a medication name or a route of administration.
 */
public class NamePair implements Parcelable {

    private String name;

    /**
     * Either field may be null when the JSON leaves it out.
     */
    private String nameShort;

    /**
     * Default constructor for use with GSON
     */
    public NamePair() {
    }

    /**
     * Must read name before nameShort, as writeToParcel writes them.
     */
    protected NamePair(Parcel in) {
        name = in.readString();
        nameShort = in.readString();
    }

    public static final Creator<NamePair> CREATOR = new Creator<NamePair>() {
        @Override
        public NamePair createFromParcel(Parcel in) {
            return new NamePair(in);
        }

        @Override
        public NamePair[] newArray(int size) {
            return new NamePair[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the parcel constructor.
        dest.writeString(name);
        dest.writeString(nameShort);
    }

    public String getName() {
        return name;
    }

    public String getNameShort() {
        return nameShort;
    }

    @Override
    public String toString() {
        // Unset fields print as null, e.g. "name=null, nameShort=null".
        return "name=" + name + ", nameShort=" + nameShort;
    }
}
