/*
 * Wraps a single id string, built empty for Gson or with a given id, and carried through a Parcel
 * as that one string.
 */
package com.taltenor.apps.carexs.model.json.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reference to another object by its id, sent as {"id": ...}.
 */
public class IdValue implements Parcelable {

    /**
     * May be null when built through the empty constructor and the JSON has no id; a null id
     * survives parcelling as null.
     */
    private String id;

    /**
     * Default constructor for use with GSON
     */
    public IdValue() {
    }

    public IdValue(String id) {
        this.id = id;
    }

    /**
     * Reads the one string that writeToParcel writes.
     */
    protected IdValue(Parcel in) {
        id = in.readString();
    }

    /**
     * Android looks up CREATOR by name to rebuild an IdValue from a parcel.
     */
    public static final Creator<IdValue> CREATOR = new Creator<IdValue>() {
        @Override
        public IdValue createFromParcel(Parcel in) {
            return new IdValue(in);
        }

        @Override
        public IdValue[] newArray(int size) {
            return new IdValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // A null id prints as id='null'.
        return "{id='" + id + "'}";
    }
}
