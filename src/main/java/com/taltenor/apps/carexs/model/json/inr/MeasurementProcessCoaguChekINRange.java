/*
 * Holds a measurement-process record tagged COAGUCHEKINRANGE, with strip, code chip, INR range,
 * sequence, timestamp, battery, serial, software and flag data. Gson fills it by field name, and
 * it is copied across Android Parcels. The no-argument constructor fixes type, while the parcel
 * constructor takes type from MeasurementProcess before reading the rest. writeToParcel and the
 * parcel constructor walk the fields in one shared order, after the superclass's type ordinal.
 */
package com.taltenor.apps.carexs.model.json.inr;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.Timestamp;

import java.util.Arrays;

import org.joda.time.LocalDate;

public class MeasurementProcessCoaguChekINRange extends MeasurementProcess {

    /**
     * A Joda LocalDate, written to parcels as a Serializable, so null is kept.
     */
    private LocalDate stripExpirationDate;
    private int stripCounter;
    private int codeChipNumber;
    /**
     * A float, unlike the int quick-format count, so it is written with writeFloat and must be
     * read with readFloat.
     */
    private float measurementsInSecFormat;
    private int measurementsInQuickFormat;
    private float lowINR;
    private float highINR;
    private int sequenceNumber;
    /**
     * Kept as a Timestamp rather than a DateTime, so it can travel as a Parcelable.
     */
    private Timestamp currentTimestamp;
    private int meterBatteryLevel;
    private String serialNumber;
    private String softwareVersion;
    /**
     * Printed with Arrays.toString in toString and carried as a string array in parcels; null
     * stays null.
     */
    private String[] measurementsAndProcessingFlags;

    /**
     * Default constructor for use with GSON
     */
    public MeasurementProcessCoaguChekINRange() {
         // Gson builds objects through this constructor, so type is already COAGUCHEKINRANGE
         // before JSON fields are applied; a "_type" in the JSON would overwrite it.
         this.type = Type.COAGUCHEKINRANGE;
    }

    public LocalDate getStripExpirationDate() {
        return stripExpirationDate;
    }

    public void setStripExpirationDate(LocalDate stripExpirationDate) {
        this.stripExpirationDate = stripExpirationDate;
    }

    public int getStripCounter() {
        return stripCounter;
    }

    public void setStripCounter(int stripCounter) {
        this.stripCounter = stripCounter;
    }

    public int getCodeChipNumber() {
        return codeChipNumber;
    }

    public void setCodeChipNumber(int codeChipNumber) {
        this.codeChipNumber = codeChipNumber;
    }

    public float getMeasurementsInSecFormat() {
        return measurementsInSecFormat;
    }

    public void setMeasurementsInSecFormat(float measurementsInSecFormat) {
        this.measurementsInSecFormat = measurementsInSecFormat;
    }

    public int getMeasurementsInQuickFormat() {
        return measurementsInQuickFormat;
    }

    public void setMeasurementsInQuickFormat(int measurementsInQuickFormat) {
        this.measurementsInQuickFormat = measurementsInQuickFormat;
    }

    public float getLowINR() {
        return lowINR;
    }

    public void setLowINR(float lowINR) {
        this.lowINR = lowINR;
    }

    public float getHighINR() {
        return highINR;
    }

    public void setHighINR(float highINR) {
        this.highINR = highINR;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public Timestamp getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(Timestamp currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public int getMeterBatteryLevel() {
        return meterBatteryLevel;
    }

    public void setMeterBatteryLevel(int meterBatteryLevel) {
        this.meterBatteryLevel = meterBatteryLevel;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String[] getMeasurementsAndProcessingFlags() {
        return measurementsAndProcessingFlags;
    }

    public void setMeasurementsAndProcessingFlags(String[] measurementsAndProcessingFlags) {
        this.measurementsAndProcessingFlags = measurementsAndProcessingFlags;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MeasurementProcessCoaguChekINRange{");
        // Most values are wrapped in single quotes, numbers included; stripExpirationDate and the
        // flag array are not.
        sb.append("type='").append(type).append('\'');
        sb.append(", stripExpirationDate=").append(stripExpirationDate);
        sb.append(", stripCounter='").append(stripCounter).append('\'');
        sb.append(", codeChipNumber='").append(codeChipNumber).append('\'');
        sb.append(", measurementsInSecFormat='").append(measurementsInSecFormat).append('\'');
        sb.append(", measurementsInQuickFormat='").append(measurementsInQuickFormat).append('\'');
        sb.append(", lowINR='").append(lowINR).append('\'');
        sb.append(", highINR='").append(highINR).append('\'');
        sb.append(", sequenceNumber='").append(sequenceNumber).append('\'');
        sb.append(", currentTimestamp='").append(currentTimestamp).append('\'');
        sb.append(", meterBatteryLevel='").append(meterBatteryLevel).append('\'');
        sb.append(", serialNumber='").append(serialNumber).append('\'');
        sb.append(", softwareVersion='").append(softwareVersion).append('\'');
        sb.append(", measurementsAndProcessingFlags=").append(Arrays.toString(measurementsAndProcessingFlags));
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
        // The superclass writes the type ordinal first, so the parcel constructor must call
        // super(in) before reading these fields.
        super.writeToParcel(dest, flags);
        // writeSerializable accepts null, so a missing expiration date reads back as null.
        dest.writeSerializable(this.stripExpirationDate);
        dest.writeInt(this.stripCounter);
        dest.writeInt(this.codeChipNumber);
        // Each write type must match its read, int with readInt and float with readFloat, or every
        // later field reads from the wrong offset.
        dest.writeFloat(this.measurementsInSecFormat);
        dest.writeInt(this.measurementsInQuickFormat);
        dest.writeFloat(this.lowINR);
        dest.writeFloat(this.highINR);
        dest.writeInt(this.sequenceNumber);
        // currentTimestamp is written with its class name, so readParcelable below can rebuild it
        // or return null.
        dest.writeParcelable(this.currentTimestamp, flags);
        dest.writeInt(this.meterBatteryLevel);
        dest.writeString(this.serialNumber);
        dest.writeString(this.softwareVersion);
        // writeStringArray writes a length, -1 for null, before the strings, and createStringArray
        // reads it back the same way.
        dest.writeStringArray(this.measurementsAndProcessingFlags);
    }

    protected MeasurementProcessCoaguChekINRange(Parcel in) {
        // Reads the type ordinal written by the superclass before any field of this class; every
        // read below mirrors the write order in writeToParcel.
        super(in);
        this.stripExpirationDate = (LocalDate) in.readSerializable();
        this.stripCounter = in.readInt();
        this.codeChipNumber = in.readInt();
        this.measurementsInSecFormat = in.readFloat();
        this.measurementsInQuickFormat = in.readInt();
        this.lowINR = in.readFloat();
        this.highINR = in.readFloat();
        this.sequenceNumber = in.readInt();
        this.currentTimestamp = in.readParcelable(Timestamp.class.getClassLoader());
        this.meterBatteryLevel = in.readInt();
        this.serialNumber = in.readString();
        this.softwareVersion = in.readString();
        this.measurementsAndProcessingFlags = in.createStringArray();
    }

    /**
     * Parcel uses this creator when it meets this class name, as when INRMeasurement reads its
     * measurementProcess with readParcelable.
     */
    public static final Creator<MeasurementProcessCoaguChekINRange> CREATOR = new Creator<MeasurementProcessCoaguChekINRange>() {
        @Override
        public MeasurementProcessCoaguChekINRange createFromParcel(Parcel source) {
            return new MeasurementProcessCoaguChekINRange(source);
        }

        @Override
        public MeasurementProcessCoaguChekINRange[] newArray(int size) {
            return new MeasurementProcessCoaguChekINRange[size];
        }
    };
}
