/*
 * Wraps a Joda DateTime so it can be ordered, printed and passed through an Android Parcel. The
 * DateTime is written and read back as a Serializable, and ordering follows the wrapped instant.
 */
package com.taltenor.apps.carexs.model.json.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class Timestamp implements Parcelable, Comparable<Timestamp> {

    public static final Creator<Timestamp> CREATOR = new Creator<Timestamp>() {
        public Timestamp createFromParcel(Parcel in) {
            return new Timestamp(in);
        }

        public Timestamp[] newArray(int size) {
            return new Timestamp[size];
        }
    };
    private final DateTime dateTime;

    public Timestamp(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    protected Timestamp(Parcel in) {
        // Reads the value that writeToParcel wrote; the cast needs a DateTime at this position in
        // the parcel.
        dateTime = (DateTime)in.readSerializable();
    }

    @Override
    public String toString() {
        return dateTime.toString();
    }

    /*
     * Parcelable implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(dateTime);
    }

    @Override
    public int compareTo(Timestamp another) {
        // Compares by instant, so an earlier time gives a negative result; a null dateTime on
        // either side throws NullPointerException.
        return dateTime.compareTo(another.dateTime);
    }

    public DateTime getDateTime() {
        return dateTime;
    }
}
