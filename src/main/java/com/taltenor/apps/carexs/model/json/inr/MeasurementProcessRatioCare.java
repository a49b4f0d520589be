/*
 * Holds the error code, identifiers, strip code, lot and expiry of one device measurement, all as
 * plain strings, as a MeasurementProcess subclass. writeToParcel lets the base class write first
 * and then writes the seven strings in order. The Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.taltenor.apps.carexs.model.json.inr;

import android.os.Parcel;
import android.os.Parcelable;

public class MeasurementProcessRatioCare extends MeasurementProcess {

    private String errorCode;
    private String operatorId;
    private String patientId;
    private String meterId;
    private String stripCode;
    private String lot;
    /**
     * Expiry is kept as a raw string with no date parsing, so any text, or null, is stored and
     * parcelled unchanged.
     */
    private String expires;

    /**
     * Sets the inherited type field to this subclass's constant; the Parcel constructor leaves
     * base state to super(in) instead.
     */
    public MeasurementProcessRatioCare() {
        type = Type.RATIOCARE;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getExpires() {
        return expires;
    }

    public String getLot() {
        return lot;
    }

    public String getMeterId() {
        return meterId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getStripCode() {
        return stripCode;
    }

    public void setErrorCode(final String errorCode) {
        this.errorCode = errorCode;
    }

    public void setExpires(final String expires) {
        this.expires = expires;
    }

    public void setLot(final String lot) {
        this.lot = lot;
    }

    public void setMeterId(final String meterId) {
        this.meterId = meterId;
    }

    public void setOperatorId(final String operatorId) {
        this.operatorId = operatorId;
    }

    public void setPatientId(final String patientId) {
        this.patientId = patientId;
    }

    public void setStripCode(final String stripCode) {
        this.stripCode = stripCode;
    }

    @Override
    public String toString() {
        // Unlike the field list, this output starts with the inherited type, and null fields print
        // as null inside the quotes.
        return "MeasurementProcessRatioCare{" +
                "type='" + type + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", operatorId='" + operatorId + '\'' +
                ", patientId='" + patientId + '\'' +
                ", meterId='" + meterId + '\'' +
                ", stripCode='" + stripCode + '\'' +
                ", lot='" + lot + '\'' +
                ", expires='" + expires + '\'' +
                '}';
    }

    public static final Parcelable.Creator<MeasurementProcessRatioCare> CREATOR = new Parcelable.Creator<MeasurementProcessRatioCare>() {
        @Override
        public MeasurementProcessRatioCare createFromParcel(final Parcel source) {
            return new MeasurementProcessRatioCare(source);
        }

        @Override
        public MeasurementProcessRatioCare[] newArray(final int size) {
            return new MeasurementProcessRatioCare[size];
        }
    };

    /**
     * Reads must mirror writeToParcel one for one. Because every field is a string, reordering
     * only one side would not fail; it would silently swap values, for example the lot into the
     * expiry.
     */
    protected MeasurementProcessRatioCare(final Parcel in) {
        super(in);
        errorCode = in.readString();
        operatorId = in.readString();
        patientId = in.readString();
        meterId = in.readString();
        stripCode = in.readString();
        lot = in.readString();
        expires = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base state goes first to match the super(in) call at the start of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(errorCode);
        dest.writeString(operatorId);
        dest.writeString(patientId);
        dest.writeString(meterId);
        dest.writeString(stripCode);
        dest.writeString(lot);
        dest.writeString(expires);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
