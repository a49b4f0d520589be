/*
 * Holds the user, patient, parameter, result, sample and strip details of one device measurement
 * as a MeasurementProcess subclass, filled through setters and read back through getters. It also
 * moves between Android components as a Parcelable. writeToParcel first lets the base class write
 * its state, then writes the eleven fields here in a fixed order. The Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.taltenor.apps.carexs.model.json.inr;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.joda.time.LocalDate;

public class MeasurementProcessCoaguChekPro2 extends MeasurementProcess {

    private String operatorId;
    private String patientId;
    private String measurementParameterId;
    /**
     * Kept as arrays so they round-trip through writeStringArray and createStringArray; a null
     * array stays null after a parcel round trip and prints as "null" in toString.
     */
    private String[] measurementOutOfRangeFlags;
    /**
     * Primitive fields default to 0 and 0.0f when never set, so an unset value cannot be told
     * apart from a real zero, and this stays true after parcelling.
     */
    private int measurementsInQuickFormat;
    private float measurementsInSecFormat;
    private String sampleType;
    private int stripLotNumber;
    /**
     * Parcelled through Java serialization rather than as a primitive, since Joda's LocalDate
     * implements Serializable; null is written and read back as null.
     */
    private LocalDate stripExpirationDate;
    private String[] comments;
    private String serialNumber;

    /**
     * Sets the inherited type field to this subclass's constant; the Parcel constructor does not
     * set it here and leaves all base state to super(in).
     */
    public MeasurementProcessCoaguChekPro2() {
        type = Type.COAGUCHEKPRO2;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up in this
     * object; the other array getter works the same way, and both array setters keep the caller's
     * array rather than a copy.
     */
    public String[] getComments() {
        return comments;
    }

    public String[] getMeasurementOutOfRangeFlags() {
        return measurementOutOfRangeFlags;
    }

    public String getMeasurementParameterId() {
        return measurementParameterId;
    }

    public int getMeasurementsInQuickFormat() {
        return measurementsInQuickFormat;
    }

    public float getMeasurementsInSecFormat() {
        return measurementsInSecFormat;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getPatientId() {
        return patientId;
    }

    public String getSampleType() {
        return sampleType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public LocalDate getStripExpirationDate() {
        return stripExpirationDate;
    }

    public int getStripLotNumber() {
        return stripLotNumber;
    }

    public void setComments(final String[] comments) {
        this.comments = comments;
    }

    public void setMeasurementOutOfRangeFlags(final String[] measurementOutOfRangeFlags) {
        this.measurementOutOfRangeFlags = measurementOutOfRangeFlags;
    }

    public void setMeasurementParameterId(final String measurementParameterId) {
        this.measurementParameterId = measurementParameterId;
    }

    public void setMeasurementsInQuickFormat(final int measurementsInQuickFormat) {
        this.measurementsInQuickFormat = measurementsInQuickFormat;
    }

    public void setMeasurementsInSecFormat(final float measurementsInSecFormat) {
        this.measurementsInSecFormat = measurementsInSecFormat;
    }

    public void setOperatorId(final String operatorId) {
        this.operatorId = operatorId;
    }

    public void setPatientId(final String patientId) {
        this.patientId = patientId;
    }

    public void setSampleType(final String sampleType) {
        this.sampleType = sampleType;
    }

    public void setSerialNumber(final String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setStripExpirationDate(final LocalDate stripExpirationDate) {
        this.stripExpirationDate = stripExpirationDate;
    }

    public void setStripLotNumber(final int stripLotNumber) {
        this.stripLotNumber = stripLotNumber;
    }

    @Override
    public String toString() {
        return "MeasurementProcessCoaguChekPro2{" +
                "operatorId='" + operatorId + '\'' +
                ", patientId='" + patientId + '\'' +
                ", measurementParameterId='" + measurementParameterId + '\'' +
                ", measurementOutOfRangeFlags=" + Arrays.toString(measurementOutOfRangeFlags) +
                ", measurementsInQuickFormat=" + measurementsInQuickFormat +
                ", measurementsInSecFormat=" + measurementsInSecFormat +
                ", sampleType='" + sampleType + '\'' +
                ", stripLotNumber=" + stripLotNumber +
                ", stripExpirationDate=" + stripExpirationDate +
                ", comments=" + Arrays.toString(comments) +
                ", serialNumber='" + serialNumber + '\'' +
                '}';
    }

    public static final Parcelable.Creator<MeasurementProcessCoaguChekPro2> CREATOR = new Parcelable.Creator<MeasurementProcessCoaguChekPro2>() {
        @Override
        public MeasurementProcessCoaguChekPro2 createFromParcel(final Parcel source) {
            return new MeasurementProcessCoaguChekPro2(source);
        }

        @Override
        public MeasurementProcessCoaguChekPro2[] newArray(final int size) {
            return new MeasurementProcessCoaguChekPro2[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes, with super(in) first and then each field;
     * adding, removing or reordering a field in only one of the two methods shifts every later
     * read and corrupts the object.
     */
    protected MeasurementProcessCoaguChekPro2(final Parcel in) {
        super(in);
        operatorId = in.readString();
        patientId = in.readString();
        measurementParameterId = in.readString();
        measurementOutOfRangeFlags = in.createStringArray();
        measurementsInQuickFormat = in.readInt();
        measurementsInSecFormat = in.readFloat();
        sampleType = in.readString();
        stripLotNumber = in.readInt();
        // The cast holds only because writeToParcel stores a LocalDate or null at this position.
        stripExpirationDate = (LocalDate) in.readSerializable();
        comments = in.createStringArray();
        serialNumber = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base state must be written first because the Parcel constructor calls super(in) before
        // it reads these fields.
        super.writeToParcel(dest, flags);
        dest.writeString(operatorId);
        dest.writeString(patientId);
        dest.writeString(measurementParameterId);
        dest.writeStringArray(measurementOutOfRangeFlags);
        dest.writeInt(measurementsInQuickFormat);
        dest.writeFloat(measurementsInSecFormat);
        dest.writeString(sampleType);
        dest.writeInt(stripLotNumber);
        dest.writeSerializable(stripExpirationDate);
        dest.writeStringArray(comments);
        dest.writeString(serialNumber);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }
}
