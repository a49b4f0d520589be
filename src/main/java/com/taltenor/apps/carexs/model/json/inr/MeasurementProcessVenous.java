/*
 * A MeasurementProcess subtype whose only difference is the VENOUSE type it sets. It adds no
 * fields, so parcelling is left entirely to the superclass.
 */
package com.taltenor.apps.carexs.model.json.inr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Measurement process of a venous puncture; it has no details beyond its type.
 */
public class MeasurementProcessVenous extends MeasurementProcess {

    public MeasurementProcessVenous() {
        // type is inherited from MeasurementProcess.
        type = Type.VENOUSE;
    }

    /**
     * Reads only what MeasurementProcess wrote, since this class writes nothing of its own.
     */
    protected MeasurementProcessVenous(final Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild this subtype, not the parent, from a parcel.
     */
    public static final Parcelable.Creator<MeasurementProcessVenous> CREATOR = new Parcelable.Creator<MeasurementProcessVenous>() {
        @Override
        public MeasurementProcessVenous createFromParcel(final Parcel source) {
            return new MeasurementProcessVenous(source);
        }

        @Override
        public MeasurementProcessVenous[] newArray(final int size) {
            return new MeasurementProcessVenous[size];
        }
    };
}
