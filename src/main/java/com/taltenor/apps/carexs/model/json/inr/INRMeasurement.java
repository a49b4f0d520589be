/*
 * Holds one INR measurement: its raw JSON type string, the measured values, when it was taken, and
 * the process that produced it; INRLabValue picks one of these as trusted. Parcel copying writes
 * the string and then three Parcelables, each preceded by its class name, so the abstract
 * MeasurementProcess comes back as its concrete subclass.
 */
package com.taltenor.apps.carexs.model.json.inr;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.Timestamp;

import org.joda.time.DateTime;

public class INRMeasurement implements Parcelable {

    private String _type;
    private INRMeasuredValues measuredValues;
    private Timestamp measuredAt;
    private MeasurementProcess measurementProcess;

    public INRMeasurement() {
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public INRMeasuredValues getMeasuredValues() {
        return measuredValues;
    }

    public void setMeasuredValues(INRMeasuredValues measuredValues) {
        this.measuredValues = measuredValues;
    }

    public Timestamp getMeasuredAt() {
        return measuredAt;
    }

    public void setMeasuredAt(Timestamp measuredAt) {
        this.measuredAt = measuredAt;
    }

    /**
     * Convenience overload that wraps a DateTime in a new Timestamp; because of the two overloads,
     * a bare null argument is ambiguous and needs a cast.
     */
    public void setMeasuredAt(DateTime measuredAt) {
        this.measuredAt = new Timestamp(measuredAt);
    }

    public MeasurementProcess getMeasurementProcess() {
        return measurementProcess;
    }

    public void setMeasurementProcess(MeasurementProcess measurementProcess) {
        this.measurementProcess = measurementProcess;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("INRMeasurement{");
        sb.append("_type='").append(_type).append('\'');
        sb.append(", measuredValues=").append(measuredValues);
        sb.append(", measuredAt=").append(measuredAt);
        sb.append(", measurementProcess=").append(measurementProcess);
        sb.append('}');
        return sb.toString();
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
        dest.writeString(this._type);
        dest.writeParcelable(this.measuredValues, flags);
        dest.writeParcelable(this.measuredAt, flags);
        // The process is stored with its runtime class name, so readParcelable can find that
        // subclass's CREATOR; MeasurementProcess itself has none.
        dest.writeParcelable(this.measurementProcess, flags);
    }

    protected INRMeasurement(Parcel in) {
        this._type = in.readString();
        this.measuredValues = in.readParcelable(INRMeasuredValues.class.getClassLoader());
        this.measuredAt = in.readParcelable(Timestamp.class.getClassLoader());
        // Uses MeasurementProcess's class loader to resolve the subclass name written above; the
        // read order must match writeToParcel.
        this.measurementProcess = in.readParcelable(MeasurementProcess.class.getClassLoader());
    }

    public static final Creator<INRMeasurement> CREATOR = new Creator<INRMeasurement>() {
        @Override
        public INRMeasurement createFromParcel(Parcel source) {
            return new INRMeasurement(source);
        }

        @Override
        public INRMeasurement[] newArray(int size) {
            return new INRMeasurement[size];
        }
    };
}
