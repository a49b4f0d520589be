/*
 * Holds a low and a high float bound together with an IntervalType, and parcels them as an int
 * ordinal followed by the two floats. The reading constructor and writeToParcel must keep that
 * order: type, low, high.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.IntervalType;

public class TherapeuticRange implements Parcelable {
    public static final Parcelable.Creator<TherapeuticRange> CREATOR
            = new Parcelable.Creator<TherapeuticRange>() {
        @Override
        public TherapeuticRange createFromParcel(Parcel source) {
            return new TherapeuticRange(source);
        }

        @Override
        public TherapeuticRange[] newArray(int size) {
            return new TherapeuticRange[size];
        }
    };
    private float high;
    private float low;
    private IntervalType _type;

    public TherapeuticRange() {

    }

    /**
     * A -1 marks a null type; any other value indexes IntervalType.values(). The writer and reader
     * therefore need the same constant order, so that for example ordinal 1 reads back as the
     * second declared constant.
     */
    protected TherapeuticRange(Parcel in) {
        int tmp = in.readInt();
        this._type = tmp == -1 ? null : IntervalType.values()[tmp];
        this.low = in.readFloat();
        this.high = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getHigh() {
        return high;
    }

    public float getLow() {
        return low;
    }

    public IntervalType get_type() {
        return _type;
    }

    /**
     * @param high - the high
     */
    public void setHigh(final float high) {
        this.high = high;
    }

    /**
     * @param low - the low
     */
    public void setLow(final float low) {
        this.low = low;
    }

    /**
     * @param _type - the type
     */
    public void set_type(final IntervalType _type) {
        this._type = _type;
    }

    /**
     * With low 2.0, high 3.0 and no type, this yields {low=2.0, high=3.0, _type=null}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("low=").append(low);
        sb.append(", high=").append(high);
        sb.append(", _type=").append(_type);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null is encoded as -1 because ordinals start at 0 and are never negative, so the reader
        // can tell the two cases apart.
        dest.writeInt(this._type == null ? -1 : this._type.ordinal());
        dest.writeFloat(this.low);
        dest.writeFloat(this.high);
    }
}
