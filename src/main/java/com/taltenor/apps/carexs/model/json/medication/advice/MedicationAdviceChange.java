/*
 * Holds one entry of an advice's change summary: a type tag, the date the change takes effect and
 * the advice version it belongs to. It is parcelled as a string, a serialized LocalDate and an
 * int. The parcel constructor and writeToParcel must keep that same order.
 */
package com.taltenor.apps.carexs.model.json.medication.advice;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.LocalDate;

public class MedicationAdviceChange implements Parcelable {
    private LocalDate effectiveDate;
    /**
     * A primitive, so an entry that never had a version set reads as 0 rather than null.
     */
    private int version;

    /**
     * Declared last but written and read first; only the order shared by writeToParcel and the
     * parcel constructor matters, not the order of declaration.
     */
    private String _type;

    public MedicationAdviceChange() {
    }

    protected MedicationAdviceChange(Parcel in) {
        _type = in.readString();
        // The cast assumes the serialized object written at this position is a LocalDate; a null
        // date reads back as null.
        effectiveDate = (LocalDate) in.readSerializable();
        version = in.readInt();
    }

    public static final Creator<MedicationAdviceChange> CREATOR = new Creator<MedicationAdviceChange>() {
        @Override
        public MedicationAdviceChange createFromParcel(Parcel in) {
            return new MedicationAdviceChange(in);
        }

        @Override
        public MedicationAdviceChange[] newArray(int size) {
            return new MedicationAdviceChange[size];
        }
    };

    public LocalDate getEffectiveDate() {
        return effectiveDate;
    }

    public int getVersion() {
        return version;
    }

    public String get_type() {
        return _type;
    }

    public void setEffectiveDate(LocalDate effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_type);
        dest.writeSerializable(effectiveDate);
        dest.writeInt(version);
    }
}
