/*
 * A MeasurementProcess subtype whose only difference is the MANUAL type it sets. It adds no
 * fields, so parcelling is left entirely to the superclass.
 */
package com.taltenor.apps.carexs.model.json.inr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Measurement process of a manual entry; it has no details beyond its type.
 */
public class MeasurementProcessManual extends MeasurementProcess {

    public MeasurementProcessManual() {
        // type is inherited from MeasurementProcess.
        type = Type.MANUAL;
    }

    /**
     * Reads only what MeasurementProcess wrote, since this class writes nothing of its own.
     */
    protected MeasurementProcessManual(final Parcel in) {
        super(in);
    }

    /**
     * Lets Android rebuild this subtype, not the parent, from a parcel.
     */
    public static final Parcelable.Creator<MeasurementProcessManual> CREATOR = new Parcelable.Creator<MeasurementProcessManual>() {
        @Override
        public MeasurementProcessManual createFromParcel(final Parcel source) {
            return new MeasurementProcessManual(source);
        }

        @Override
        public MeasurementProcessManual[] newArray(final int size) {
            return new MeasurementProcessManual[size];
        }
    };
}
