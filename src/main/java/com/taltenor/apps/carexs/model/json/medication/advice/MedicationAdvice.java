/*
 * Bundles one medication advice: its id, a patient reference, the medication, an optional stop
 * date, a history of versions and a summary of changes. The whole graph passes between Android
 * components as a Parcelable. The parcel constructor reads the six fields in exactly the order
 * writeToParcel writes them. Nested objects are restored through their own class loaders or
 * CREATORs.
 */
package com.taltenor.apps.carexs.model.json.medication.advice;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.IdValue;

import org.joda.time.LocalDate;

public class MedicationAdvice implements Parcelable {
    private String id;
    private IdValue patient;
    private MedicationAdviceMedication medication;
    private LocalDate stopDate;
    private MedicationAdviceHistory[] history;
    private MedicationAdviceChange[] changesSummary;

    public MedicationAdvice() {
    }

    protected MedicationAdvice(Parcel in) {
        id = in.readString();
        // readParcelable needs a class loader that can see IdValue so the framework can find its
        // CREATOR from the class name stored in the parcel.
        patient = in.readParcelable(IdValue.class.getClassLoader());
        medication = in.readParcelable(MedicationAdviceMedication.class.getClassLoader());
        stopDate = (LocalDate) in.readSerializable();
        // createTypedArray builds each element with the given CREATOR, matching writeTypedArray
        // below, which writes no per-element class name; a null array written there reads back as
        // null here.
        history = in.createTypedArray(MedicationAdviceHistory.CREATOR);
        changesSummary = in.createTypedArray(MedicationAdviceChange.CREATOR);
    }

    public static final Creator<MedicationAdvice> CREATOR = new Creator<MedicationAdvice>() {
        @Override
        public MedicationAdvice createFromParcel(Parcel in) {
            return new MedicationAdvice(in);
        }

        @Override
        public MedicationAdvice[] newArray(int size) {
            return new MedicationAdvice[size];
        }
    };

    public MedicationAdviceChange[] getChangesSummary() {
        return changesSummary;
    }

    public MedicationAdviceHistory[] getHistory() {
        return history;
    }

    public String getId() {
        return id;
    }

    public MedicationAdviceMedication getMedication() {
        return medication;
    }

    public IdValue getPatient() {
        return patient;
    }

    public LocalDate getStopDate() {
        return stopDate;
    }

    public void setChangesSummary(MedicationAdviceChange[] changesSummary) {
        this.changesSummary = changesSummary;
    }

    public void setHistory(MedicationAdviceHistory[] history) {
        this.history = history;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedication(MedicationAdviceMedication medication) {
        this.medication = medication;
    }

    public void setPatient(IdValue patient) {
        this.patient = patient;
    }

    public void setStopDate(LocalDate stopDate) {
        this.stopDate = stopDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(patient, flags);
        dest.writeParcelable(medication, flags);
        // The LocalDate stop date travels as a serialized object, so a null stop date also
        // round-trips as null.
        dest.writeSerializable(stopDate);
        dest.writeTypedArray(history, flags);
        dest.writeTypedArray(changesSummary, flags);
    }

    @Override
    public String toString() {
        // Produces "id - medication", where the medication part is
        // MedicationAdviceMedication.toString, or "null" when no medication is set.
        return getId() + " - " + getMedication();
    }
}
