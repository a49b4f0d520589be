/*
 * Wraps one medication advice with one chosen version of its history and, optionally, one
 * administration moment, and exposes them through MedicationEntry for display and sorting. Each
 * constructor picks the history version, runs validateAdvice, maps the group string to
 * MedicationGroupType and turns allowed-action strings into boolean flags. administer does the
 * same for a moment and can be called again to rebind the entry. Getters read from the advice, the
 * chosen history or the moment, and return null or -1 when the moment or one of its records is
 * absent. The whole state is written to and read from a Parcel in one fixed field order.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.DoseUnit;
import com.taltenor.apps.carexs.model.json.medication.advice.MedicationAdvice;
import com.taltenor.apps.carexs.model.json.medication.advice.MedicationAdviceHistory;
import com.taltenor.apps.carexs.model.json.medication.moment.History;
import com.taltenor.apps.carexs.model.json.medication.moment.MedicationAdministrationMoment;
import com.taltenor.apps.carexs.model.json.medication.moment.ReferenceAdministrationTime;
import com.taltenor.apps.carexs.model.json.medication.moment.Verification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * The raw Comparable makes compareTo take Object; ordering is delegated to compareWith, which
 * sorts by advised time and then by group.
 */
public class AdministrationAdvice implements MedicationEntry, Comparable {

    /**
     * The advice stays fixed for the object's life, while history and moment change whenever
     * administer is called.
     */
    private final MedicationAdvice advice;
    private MedicationAdministrationMoment moment;
    /**
     * This is the history version in effect. The dosage, group, route, dose unit and
     * effective-period getters all read from it, so it must be assigned before validateAdvice
     * runs.
     */
    private MedicationAdviceHistory history;
    private MedicationGroupType medicationGroup;
    /**
     * Only administer sets these two flags; the version constructor leaves both false.
     */
    private boolean advisedMedication;
    private boolean prepared;

    /**
     * The version constructor sets only the register, verify and prepare flags, from the history.
     * The three delete flags are set only by administer, so they stay false for an entry without a
     * moment.
     */
    private boolean canRegisterAdministration;
    private boolean canDeleteAdministration;
    private boolean canVerifyOffline;
    private boolean canVerifyOnline;
    private boolean canPrepareAdministration;
    private boolean canDeletePreparation;
    private boolean canDeleteVerification;

    /**
     * version is used as a position in advice.getHistory(), not matched against getVersion(); an
     * index outside the array throws ArrayIndexOutOfBoundsException. moment stays null, so the
     * moment-based getters return null, false or -1.
     */
    public AdministrationAdvice(MedicationAdvice advice, int version) throws MedicationException {
        this.advice = advice;
        this.history = advice.getHistory()[version];
        // history is assigned first because validateAdvice checks the history's group and dosage
        // text.
        validateAdvice();
        mapMedicationGroup(history.getMedicationGroup().toLowerCase());
        // With no moment, permissions come from the history alone.
        List<String> allowed = Arrays.asList(history.get_allowedActions());
        this.canRegisterAdministration = allowed.contains("registerAdministration");
        this.canVerifyOffline = allowed.contains("verifyAdministrationOffline");
        this.canVerifyOnline = allowed.contains("verifyAdministrationOnline");
        this.canPrepareAdministration = allowed.contains("prepareAdministration");
    }

    public AdministrationAdvice(MedicationAdvice advice, MedicationAdministrationMoment moment) throws MedicationException {
        this.advice = advice;
        // All state, including which history version applies, is chosen by administer from the
        // moment's advised version.
        administer(moment);
    }

    /**
     * Guards the chains that getName, getShortName, getPatientId, getDosageText and
     * mapMedicationGroup dereference without checks of their own.
     */
    private void validateAdvice() throws MedicationException {
        if (advice.getMedication() == null) {
            throw new MedicationException("Missing medication advice medication");
        }
        if (advice.getMedication().getName() == null) {
            throw new MedicationException("Missing medication name pair");
        }
        if (advice.getMedication().getName().getName() == null) {
            throw new MedicationException("Missing medication name");
        }
        if (advice.getMedication().getName().getNameShort() == null) {
            throw new MedicationException("Missing medication nameShort");
        }
        if (advice.getPatient() == null || advice.getPatient().getId() == null) {
            throw new MedicationException("Missing patient id");
        }
        if (history.getMedicationGroup() == null) {
            throw new MedicationException("Missing medication group");
        }
        if (history.getDosageText() == null) {
            throw new MedicationException("Missing dosage text");
        }
    }

    /**
     * Both callers pass the group already lowercased. For example, "AsNeeded" becomes "asneeded"
     * and maps to MEDICATION_IF_NEEDED, the same as "if needed"; any value not listed falls to
     * MEDICATION_OTHER.
     */
    private void mapMedicationGroup(String group) {
        switch (group) {
            case "gds":
                medicationGroup = MedicationGroupType.MEDICATION_GDS;
                break;
            case "loose":
                medicationGroup = MedicationGroupType.MEDICATION_LOOSE;
                break;
            case "if needed":
                medicationGroup = MedicationGroupType.MEDICATION_IF_NEEDED;
                break;
            case "asneeded":
                medicationGroup = MedicationGroupType.MEDICATION_IF_NEEDED;
                break;
            default:
                medicationGroup = MedicationGroupType.MEDICATION_OTHER;
                break;
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one method
     * without the other misaligns every later field. No validation runs on this path.
     */
    protected AdministrationAdvice(Parcel in) {
        this.advice = in.readParcelable(MedicationAdvice.class.getClassLoader());
        this.moment = in.readParcelable(MedicationAdministrationMoment.class.getClassLoader());
        this.history = in.readParcelable(MedicationAdviceHistory.class.getClassLoader());
        int tmpMedicationGroup = in.readInt();
        // -1 marks a null group and any other value is an ordinal, so the order of the
        // MedicationGroupType constants must be the same when writing and when reading.
        this.medicationGroup = tmpMedicationGroup == -1 ? null : MedicationGroupType.values()[tmpMedicationGroup];
        this.advisedMedication = in.readByte() != 0;
        this.prepared = in.readByte() != 0;
        this.canRegisterAdministration = in.readByte() != 0;
        this.canDeleteAdministration = in.readByte() != 0;
        this.canVerifyOffline = in.readByte() != 0;
        this.canVerifyOnline = in.readByte() != 0;
        this.canPrepareAdministration = in.readByte() != 0;
        this.canDeletePreparation = in.readByte() != 0;
        this.canDeleteVerification = in.readByte() != 0;
    }

    @Override
    public int getAdviceVersion() {
        return history.getVersion();
    }

    @Override
    public ReferenceAdministrationTime getReferenceTime() {
        return moment != null ? moment.getReferenceAdministrationTime() : null;
    }

    @Override
    public Verification getVerification() {
        return moment != null ? moment.getVerification() : null;
    }

    /**
     * Clears only the moment's verification and both verify flags; when no moment is bound,
     * nothing changes.
     */
    @Override
    public void reset() {
        if (moment != null) {
            moment.setVerification(null);
            canVerifyOffline = false;
            canVerifyOnline = false;
        }
    }

    @Override
    public boolean canRegisterAdministration() {
        return canRegisterAdministration;
    }

    @Override
    public boolean canDeleteAdministration() {
        return canDeleteAdministration;
    }

    @Override
    public boolean canVerifyOffline() {
        return canVerifyOffline;
    }

    @Override
    public boolean canDeleteVerification() {
        return canDeleteVerification;
    }

    @Override
    public boolean canPrepareAdministration() {
        return canPrepareAdministration;
    }

    @Override
    public boolean canDeletePreparation() {
        return canDeletePreparation;
    }

    /**
     * Entries with an advised time sort before entries without one, and two timed entries sort by
     * time. Ties, and pairs with no time, fall back to comparing the MedicationGroupType constants
     * by declaration order. Example: this at 08:00 against an untimed entry gives -1.
     */
    public int compareWith(MedicationEntry another) {
        // The same object returns 0 without reading any times.
        if (this == another) {
            return 0;
        }
        int result = 0;
        if (this.getAdvisedTime() != null) {
            if (another.getAdvisedTime() != null) {
                result = this.getAdvisedTime().compareTo(another.getAdvisedTime());
            } else {
                result = -1;
            }
        } else if (another.getAdvisedTime() != null) {
            result = 1;
        }
        if (result == 0) {
            result = this.getGroup().compareTo(another.getGroup());
        }
        return result;
    }

    @Override
    public String getName() {
        return advice.getMedication().getName().getName();
    }

    /**
     * Binds the entry to a moment. It finds the first history entry whose version equals the
     * moment's advised version, validates, then recomputes the group, the advised and prepared
     * state and all seven action flags. history and moment are replaced before the checks, so an
     * exception thrown later leaves them already changed.
     */
    @Override
    public void administer(MedicationAdministrationMoment moment) throws MedicationException {
        if (moment.getMedicationAdviceData() == null) {
            throw new MedicationException("MedicationAdministrationMoment has no medicationAdviceData");
        }
        int advisedHistoryVersion = moment.getMedicationAdviceData().getVersion();
        MedicationAdviceHistory matchedHistory = null;
        for (MedicationAdviceHistory medicationAdviceHistory : advice.getHistory()) {
            if (medicationAdviceHistory.getVersion() == advisedHistoryVersion) {
                matchedHistory = medicationAdviceHistory;
                break;
            }
        }
        // When no history carries that version, the exception message names the advice id, the
        // version and the moment id.
        if (matchedHistory == null) {
            throw new MedicationException("Medication advice " + advice.getId() + " has no history version " + advisedHistoryVersion + " required for medication moment " + moment.getId());
        }
        history = matchedHistory;
        this.moment = moment;
        // Runs after the history is replaced, so it checks the matched version.
        validateAdvice();
        // getAdvisedTime later calls getLocalISO without a null check, so a moment without a
        // full reference time is rejected here.
        if (moment.getReferenceAdministrationTime() == null
                || moment.getReferenceAdministrationTime().getLocalISO() == null
                || moment.getReferenceAdministrationTime().getSource() == null) {
            throw new MedicationException("MedicationAdministrationMoment has no valid reference time");
        }
        mapMedicationGroup(history.getMedicationGroup().toLowerCase());
        advisedMedication = moment.isAdvisedMedication();
        // A preparation counts only when its status equals "Prepared", ignoring case.
        // getPreparedDose reads the preparation dose only in that case.
        prepared = moment.getPreparation() != null
                && moment.getPreparation().getStatus() != null
                && moment.getPreparation().getStatus().equalsIgnoreCase("Prepared");
        // Register, verify and prepare each need the action to appear in both the history's list
        // and the moment's list. Example: the history allows registerAdministration and
        // prepareAdministration, the moment allows only registerAdministration, so
        // canRegisterAdministration is true and canPrepareAdministration false. Both arrays must
        // be non-null, because Arrays.asList throws NullPointerException on a null array.
        List<String> allowed = Arrays.asList(history.get_allowedActions());
        List<String> momentAllowed = Arrays.asList(moment.getAllowedActions());
        this.canRegisterAdministration = allowed.contains("registerAdministration") && momentAllowed.contains("registerAdministration");
        this.canVerifyOffline = allowed.contains("verifyAdministrationOffline") && momentAllowed.contains("verifyAdministrationOffline");
        this.canVerifyOnline = allowed.contains("verifyAdministrationOnline") && momentAllowed.contains("verifyAdministrationOnline");
        this.canPrepareAdministration = allowed.contains("prepareAdministration") && momentAllowed.contains("prepareAdministration");
        // Each delete flag comes from its own record's list containing "delete". A missing record
        // or list gives false, so a value from an earlier administer call never carries over.
        if (moment.getPreparation() != null && moment.getPreparation().getAllowedActions() != null) {
            allowed = Arrays.asList(moment.getPreparation().getAllowedActions());
            this.canDeletePreparation = allowed.contains("delete");
        } else {
            this.canDeletePreparation = false;
        }
        if (moment.getAdministration() != null && moment.getAdministration().getAllowedActions() != null) {
            allowed = Arrays.asList(moment.getAdministration().getAllowedActions());
            this.canDeleteAdministration = allowed.contains("delete");
        } else {
            this.canDeleteAdministration = false;
        }
        if (moment.getVerification() != null && moment.getVerification().getAllowedActions() != null) {
            allowed = Arrays.asList(moment.getVerification().getAllowedActions());
            this.canDeleteVerification = allowed.contains("delete");
        } else {
            this.canDeleteVerification = false;
        }
    }

    /**
     * The start is inclusive and the end exclusive: subtracting one millisecond and testing
     * isAfter means the date must fall strictly before effectiveTo. Example: with the end at
     * 10:00, 10:00 is inactive and 09:59:59.999 is active. A null bound leaves that side open.
     */
    public boolean isActiveAt(DateTime date) {
        return (getEffectiveFrom() == null || !date.isBefore(getEffectiveFrom())) && (getEffectiveTo() == null || !date.isAfter(getEffectiveTo().minusMillis(1)));
    }

    @Override
    public String getPatientId() {
        return advice.getPatient().getId();
    }

    @Override
    public String getShortName() {
        return advice.getMedication().getName().getNameShort();
    }

    @Override
    public String getDosageText() {
        return history.getDosageText();
    }

    @Override
    public String getRouteOfAdministration() {
        return history.getRouteOfAdministration().getName();
    }

    @Override
    public List<String> getWarnings() {
        // Returns a fixed-size view of the label texts, or a new empty list when there are none,
        // so the result is never null.
        return history.getLabelText() != null ? Arrays.asList(history.getLabelText()) : new ArrayList<>();
    }

    @Override
    public boolean isRisk() {
        return advice.getMedication().isRiskMedication();
    }

    @Override
    public DoseUnit getDoseUnit() {
        return history.getDoseUnit();
    }

    @Override
    public String getMomentId() {
        return moment != null ? moment.getId() : null;
    }

    @Override
    public MedicationGroupType getGroup() {
        return medicationGroup;
    }

    @Override
    public DateTime getAdvisedTime() {
        // advisedMedication is true only after administer, so moment is bound whenever this chain
        // is followed.
        return advisedMedication ? moment.getReferenceAdministrationTime().getLocalISO() : null;
    }

    @Override
    public float getAdvisedDose() {
        // -1 means there is no advised dose; getPreparedDose and getAdministeredDose use the same
        // value.
        return advisedMedication ? moment.getMedicationAdviceData().getDose() : -1;
    }

    @Override
    public float getPreparedDose() {
        return prepared ? moment.getPreparation().getDose() : -1;
    }

    @Override
    public boolean isAdvisedMedication() {
        return advisedMedication;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * True only when the moment has an administration record. getAdministrationTime and
     * getAdministeredDose rely on this before dereferencing that record.
     */
    @Override
    public boolean isAdministered() {
        return moment != null ? moment.getAdministration() != null : false;
    }

    @Override
    public DateTime getAdministrationTime() {
        return isAdministered() ? moment.getAdministration().getActualAdministrationTime() : null;
    }

    @Override
    public float getAdministeredDose() {
        return isAdministered() ? moment.getAdministration().getDose() : -1;
    }

    /**
     * An argument that is not a MedicationEntry throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareWith((MedicationEntry) another);
    }

    @Override
    public String getAdviceId() {
        return advice.getId();
    }

    /**
     * This lookup, and the last-administration and last-preparation lookups below, return null
     * until a moment is bound.
     */
    @Override
    public History[] getHistory() {
        return moment != null ? moment.getHistory() : null;
    }

    public History getLastAdministration() {
        return moment != null ? moment.getLastAdministration() : null;
    }

    public History getLastPreparation() {
        return moment != null ? moment.getLastPreparation() : null;
    }

    @Override
    public LocalDate getStopDate() {
        return advice.getStopDate();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        text.append("{");
        text.append("\nmedicationAdvice id=").append(getAdviceId()).append(", version=").append(getAdviceVersion());
        text.append("\nmedicationAdministrationMoment id=").append(getMomentId());
        text.append("\npatient id=").append(getPatientId());
        text.append("\nname=").append(getName()).append(", nameShort=").append(getShortName());
        text.append("\ngroup=").append(getGroup()).append(", isRiskMedication=").append(isRisk());
        text.append("\ndosageText=").append(getDosageText());
        text.append("\nrouteOfAdministration=").append(getRouteOfAdministration());
        text.append("\nlabelTexts:").append(getWarnings().size());
        // toString needs a non-null dose unit here, and a non-null route via getRouteOfAdministration above.
        text.append("\n").append(getDoseUnit().toString());
        text.append("\nisAdvisedMedication=").append(advisedMedication);
        text.append(", isPreparedMedication=").append(prepared);
        text.append(", isAdministeredMedication=").append(isAdministered());
        if (isAdvisedMedication()) {
            text.append("\nadvisedDose=").append(getAdvisedDose()).append(", advisedAdmTime=").append(getAdvisedTime());
        }
        if (isPrepared()) {
            text.append("\npreparedDose=").append(getPreparedDose());
        }
        if (isAdministered()) {
            text.append("\nactualDose=").append(getAdministeredDose()).append(", actualAdmTime=").append(getAdministrationTime());
        }
        if (getReferenceTime() != null) {
            text.append("\nreferenceAdministrationTime=").append(getReferenceTime());
        }
        if (getStopDate() != null) {
            text.append("\nstopDate=").append(getStopDate());
        }
        if (getEffectiveFrom() != null) {
            text.append("\neffectiveFrom=").append(getEffectiveFrom());
        }
        if (getEffectiveTo() != null) {
            text.append("\neffectiveTo=").append(getEffectiveTo());
        }
        if (getLastAdministration() != null) {
            text.append("\nlatestAdministrationHistory=").append(getLastAdministration());
        }
        if (getLastPreparation() != null) {
            text.append("\nlatestPreparationHistory=").append(getLastPreparation());
        }
        if (getLatestHistory() != null) {
            text.append("\nlatestVerificationHistory=").append(getLatestHistory());
        }
        if (getVerification() != null) {
            text.append("\nverification=").append(getVerification());
        }
        text.append("\nallowed:");
        text.append(" registerAdministration=").append(canRegisterAdministration);
        text.append(", deleteAdministration=").append(canDeleteAdministration);
        text.append(", prepare=").append(canPrepareAdministration);
        text.append(", deletePreparation=").append(canDeletePreparation);
        text.append(", verifyOffline=").append(canVerifyOffline);
        text.append(", verifyOnline=").append(canVerifyOnline);
        text.append("\n}");
        return text.toString();
    }

    /**
     * Returns the moment's last verification record, which toString prints as
     * latestVerificationHistory.
     */
    @Override
    public History getLatestHistory() {
        return moment != null ? moment.getLastVerification() : null;
    }

    /**
     * Both bounds come from the history's effective period and are null when that period is
     * absent, which isActiveAt treats as unbounded.
     */
    public DateTime getEffectiveFrom() {
        return history.getEffective() != null ? history.getEffective().getFrom() : null;
    }

    public DateTime getEffectiveTo() {
        return history.getEffective() != null ? history.getEffective().getTo() : null;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract that AdministrationAdvice(Parcel) reads back.
        dest.writeParcelable(this.advice, flags);
        dest.writeParcelable(this.moment, flags);
        dest.writeParcelable(this.history, flags);
        dest.writeInt(this.medicationGroup == null ? -1 : this.medicationGroup.ordinal());
        dest.writeByte(this.advisedMedication ? (byte) 1 : (byte) 0);
        dest.writeByte(this.prepared ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canRegisterAdministration ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canDeleteAdministration ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canVerifyOffline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canVerifyOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canPrepareAdministration ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canDeletePreparation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canDeleteVerification ? (byte) 1 : (byte) 0);
    }

    /**
     * Android's Parcelable mechanism uses this static CREATOR to rebuild instances through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AdministrationAdvice> CREATOR = new Parcelable.Creator<AdministrationAdvice>() {
        @Override
        public AdministrationAdvice createFromParcel(Parcel source) {
            return new AdministrationAdvice(source);
        }

        @Override
        public AdministrationAdvice[] newArray(int size) {
            return new AdministrationAdvice[size];
        }
    };


}
