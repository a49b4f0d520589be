/*
 * Describes one version of a medication advice: version number, effective period, submission time,
 * dosage text, a schedule flag, group, route, dose unit, label lines and permitted actions. It
 * passes between Android components as a Parcelable whose ten fields are written and read in one
 * fixed order. A field added to one of writeToParcel or the parcel constructor must go into the
 * other at the same position. Otherwise every later read picks up the wrong bytes.
 */
package com.taltenor.apps.carexs.model.json.medication.advice;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.DoseUnit;
import com.taltenor.apps.carexs.model.json.common.NamePair;

import org.joda.time.DateTime;

public class MedicationAdviceHistory implements Parcelable {
    private int version;
    /**
     * A nested FromToDateRange written with writeParcelable, so the parcel stores its class name
     * and reading it back needs that class's loader.
     */
    private FromToDateRange effective;
    /**
     * Parcelled as a serialized Joda DateTime; a null time round-trips as null.
     */
    private DateTime submitted;
    private String dosageText;
    private boolean hasSchedule;
    private String medicationGroup;
    private NamePair routeOfAdministration;
    private DoseUnit doseUnit;
    private String[] labelText;
    private String[] _allowedActions;

    public MedicationAdviceHistory() {
    }

    protected MedicationAdviceHistory(Parcel in) {
        version = in.readInt();
        effective = in.readParcelable(FromToDateRange.class.getClassLoader());
        submitted = (DateTime) in.readSerializable();
        dosageText = in.readString();
        // The flag travels as one byte, written as 1 for true and 0 for false; on reading, any
        // nonzero byte counts as true.
        hasSchedule = in.readByte() != 0;
        medicationGroup = in.readString();
        routeOfAdministration = in.readParcelable(NamePair.class.getClassLoader());
        doseUnit = in.readParcelable(DoseUnit.class.getClassLoader());
        // createStringArray returns null when writeStringArray was given null, so both string
        // arrays can round-trip as null as well as empty or filled.
        labelText = in.createStringArray();
        _allowedActions = in.createStringArray();
    }

    public static final Creator<MedicationAdviceHistory> CREATOR = new Creator<MedicationAdviceHistory>() {
        @Override
        public MedicationAdviceHistory createFromParcel(Parcel in) {
            return new MedicationAdviceHistory(in);
        }

        @Override
        public MedicationAdviceHistory[] newArray(int size) {
            return new MedicationAdviceHistory[size];
        }
    };

    public String getDosageText() {
        return dosageText;
    }

    public DoseUnit getDoseUnit() {
        return doseUnit;
    }

    public FromToDateRange getEffective() {
        return effective;
    }

    public String[] getLabelText() {
        return labelText;
    }

    public String getMedicationGroup() {
        return medicationGroup;
    }

    public NamePair getRouteOfAdministration() {
        return routeOfAdministration;
    }

    public DateTime getSubmitted() {
        return submitted;
    }

    public int getVersion() {
        return version;
    }

    public String[] get_allowedActions() {
        return _allowedActions;
    }

    public boolean isHasSchedule() {
        return hasSchedule;
    }

    public void setDosageText(String dosageText) {
        this.dosageText = dosageText;
    }

    public void setDoseUnit(DoseUnit doseUnit) {
        this.doseUnit = doseUnit;
    }

    public void setEffective(FromToDateRange effective) {
        this.effective = effective;
    }

    public void setHasSchedule(boolean hasSchedule) {
        this.hasSchedule = hasSchedule;
    }

    public void setLabelText(String[] labelText) {
        this.labelText = labelText;
    }

    public void setMedicationGroup(String medicationGroup) {
        this.medicationGroup = medicationGroup;
    }

    public void setRouteOfAdministration(NamePair routeOfAdministration) {
        this.routeOfAdministration = routeOfAdministration;
    }

    public void setSubmitted(DateTime submitted) {
        this.submitted = submitted;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void set_allowedActions(String[] _allowedActions) {
        this._allowedActions = _allowedActions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeParcelable(effective, flags);
        dest.writeSerializable(submitted);
        dest.writeString(dosageText);
        // Must stay a single byte to match readByte in the parcel constructor; writing an int here
        // would shift every field after it.
        dest.writeByte((byte) (hasSchedule ? 1 : 0));
        dest.writeString(medicationGroup);
        dest.writeParcelable(routeOfAdministration, flags);
        dest.writeParcelable(doseUnit, flags);
        dest.writeStringArray(labelText);
        dest.writeStringArray(_allowedActions);
    }
}
