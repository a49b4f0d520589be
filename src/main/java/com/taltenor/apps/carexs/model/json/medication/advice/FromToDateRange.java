/*
 * Holds an optional start and end instant for an advice period and carries them between Android
 * components as a Parcelable. The parcel constructor reads the two values in the same order
 * writeToParcel writes them, from before to, so the two methods must change together.
 */
package com.taltenor.apps.carexs.model.json.medication.advice;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class FromToDateRange implements Parcelable {
    private DateTime from;
    private DateTime to;

    public FromToDateRange() {
    }

    /**
     * Both values come back as Java-serialized Joda DateTime objects, and a null written on the
     * other side reads back as null.
     */
    protected FromToDateRange(Parcel in) {
        from = (DateTime) in.readSerializable();
        to = (DateTime) in.readSerializable();
    }

    public static final Creator<FromToDateRange> CREATOR = new Creator<FromToDateRange>() {
        @Override
        public FromToDateRange createFromParcel(Parcel in) {
            return new FromToDateRange(in);
        }

        @Override
        public FromToDateRange[] newArray(int size) {
            return new FromToDateRange[size];
        }
    };

    public DateTime getFrom() {
        return from;
    }

    public DateTime getTo() {
        return to;
    }

    public void setFrom(DateTime from) {
        this.from = from;
    }

    public void setTo(DateTime to) {
        this.to = to;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable stores each DateTime as a serialized object rather than as a
        // millisecond count.
        dest.writeSerializable(from);
        dest.writeSerializable(to);
    }
}
