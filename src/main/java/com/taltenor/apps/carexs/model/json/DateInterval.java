/*
 * Holds a date range with two Joda LocalDate bounds and an IntervalType that tells how each bound
 * is treated. It moves between Android components as a Parcelable. The no-argument constructor
 * leaves every field null, and the setters fill them in afterwards.
 */
package com.taltenor.apps.carexs.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDate;

public class DateInterval implements Parcelable {

    private IntervalType _type;
    private LocalDate from;
    private LocalDate to;

    public DateInterval() {

    }

    /**
     * Copies field by field; sharing the LocalDate references is fine because Joda LocalDate is
     * immutable.
     */
    public DateInterval(final DateInterval other) {

        this._type = other._type;
        this.from = other.from;
        this.to = other.to;
    }

    public DateInterval(final IntervalType _type, final LocalDate from, final LocalDate to) {

        this._type = _type;
        this.from = from;
        this.to = to;
    }

    /**
     * Reads the type ordinal first and then from and to, matching writeToParcel's order; an
     * ordinal of -1 restores a null type.
     */
    protected DateInterval(Parcel in) {
        int tmp_type = in.readInt();
        this._type = (tmp_type == -1 ? null : IntervalType.values()[tmp_type]);
        // LocalDate travels as a Serializable, and a bound written as null is read back as null.
        this.from = (LocalDate)in.readSerializable();
        this.to = (LocalDate)in.readSerializable();
    }

    public static final Creator<DateInterval> CREATOR = new Creator<DateInterval>() {
        @Override
        public DateInterval createFromParcel(Parcel in) {
            return new DateInterval(in);
        }

        @Override
        public DateInterval[] newArray(int size) {
            return new DateInterval[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public IntervalType get_type() {
        return _type;
    }

    public LocalDate getFrom() {
        return from;
    }

    public LocalDate getTo() {
        return to;
    }

    public void set_type(final IntervalType _type) {
        this._type = _type;
    }

    public void setFrom(final LocalDate from) {
        this.from = from;
    }

    public void setTo(final LocalDate to) {
        this.to = to;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();

        buffer.append('{');
        buffer.append("from=").append(from);
        buffer.append(", to=").append(to);
        buffer.append(", _type=").append(_type);
        buffer.append('}');

        return buffer.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the ordinal of the type, or -1 when it is null, so the reader can tell the two
        // cases apart.
        parcel.writeInt(_type == null ? -1 : _type.ordinal());
        parcel.writeSerializable(from);
        parcel.writeSerializable(to);
    }
}
