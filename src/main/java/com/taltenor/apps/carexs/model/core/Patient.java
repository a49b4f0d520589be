/*
 * Holds a patient record converted from PatientJSON by fromJson, keeping dates as strings and
 * parsing them with Joda only when a method needs them. getCareStatus combines the deceased flag,
 * the effective period and the temporary-out-of-care flag into one CareStatus, and isInCare
 * reduces that to a boolean. Permission checks are delegated to the Permissions object built from
 * the JSON allowed actions. The fields travel through a Parcel in one fixed order shared by
 * writeToParcel and the Parcel constructor.
 */
package com.taltenor.apps.carexs.model.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.careparty.CarePartyEntity;
import com.taltenor.apps.carexs.model.json.patient.PatientJSON;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class Patient implements Parcelable {

    public enum CareStatus {
        IN_CARE, TEMPORARY_OUT_CARE, DECEASED, OUT_OF_CARE
    }

    private Address address;
    private String bsn;
    private String id;
    private PatientName fullName;
    /**
     * The date fields stay strings and are parsed again on each use.
     */
    private String dateOfBirth;
    private String swallowingState;
    private String effectiveFrom;
    private String effectiveTo;
    private boolean deceased;
    private boolean temporaryOutOfCare;
    private CarePartyEntity careParty;
    private boolean anticoagulation;
    private Permissions allowedActions;

    /**
     * This constructor leaves every field null or false and relies on fromJson or the Parcel
     * constructor to fill them. Methods that dereference allowedActions or swallowingState throw
     * NullPointerException while those are null.
     */
    public Patient() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Patient(Parcel in) {
        this.address = in.readParcelable(Address.class.getClassLoader());
        this.bsn = in.readString();
        this.id = in.readString();
        this.fullName = in.readParcelable(PatientName.class.getClassLoader());
        this.dateOfBirth = in.readString();
        this.swallowingState = in.readString();
        this.effectiveFrom = in.readString();
        this.effectiveTo = in.readString();
        this.deceased = in.readByte() != 0;
        this.temporaryOutOfCare = in.readByte() != 0;
        this.careParty = in.readParcelable(CarePartyEntity.class.getClassLoader());
        this.anticoagulation = in.readByte() != 0;
        this.allowedActions = in.readParcelable(Permissions.class.getClassLoader());
    }

    public static Patient fromJson(PatientJSON patientJSON) {
        Patient patient = new Patient();

        if (patientJSON.homeAddress != null) {
            // Only the home address is copied, and the sixth Address argument is passed as null.
            patient.address = new Address(
                    patientJSON.homeAddress.getHouseNumber(),
                    patientJSON.homeAddress.getHouseNumberExt(),
                    patientJSON.homeAddress.getStreet(),
                    patientJSON.homeAddress.getCity(),
                    patientJSON.homeAddress.getPostcode(),
                    null);
        }
        if (patientJSON.fullName != null) {
            patient.fullName = PatientName.fromJson(patientJSON.fullName);
        }
        patient.bsn = patientJSON.bsn;
        patient.id = patientJSON.id;
        patient.dateOfBirth = patientJSON.dateOfBirth;
        patient.swallowingState = patientJSON.swallowingState;
        if (patientJSON.effective != null) {
            patient.effectiveFrom = patientJSON.effective.from;
            patient.effectiveTo = patientJSON.effective.to;
        }
        // A missing livingStatus leaves deceased false. A present livingStatus whose status is
        // anything other than DECEASED, ignoring case, also gives false.
        if (patientJSON.livingStatus != null) {
            patient.deceased = patientJSON.livingStatus.status.equalsIgnoreCase("DECEASED");
        }
        if (patientJSON.temporaryOutCare != null) {
            patient.temporaryOutOfCare = patientJSON.temporaryOutCare.status.equalsIgnoreCase("TEMPORARY_OUT_OF_CARE");
        }
        // A care party is created only when careParty is present. Its id comes from the
        // registration's care team when the registration type is CareProviderClient, ignoring
        // case, and from careParty otherwise. In both cases the name is null and the type unknown.
        if (patientJSON.careParty != null) {
            if (patientJSON.patientRegistration != null && patientJSON.patientRegistration._type.equalsIgnoreCase("CareProviderClient")) {
                patient.careParty = new CarePartyEntity(patientJSON.patientRegistration.careTeam.id, null, CarePartyEntity.CarePartyType.UNKNOWN_CARE_PARTY_TYPE);
            } else {
                patient.careParty = new CarePartyEntity(patientJSON.careParty.id, null, CarePartyEntity.CarePartyType.UNKNOWN_CARE_PARTY_TYPE);
            }
        }
        applyTherapies(patientJSON, patient);
        // fromJson always sets allowedActions, so isActionAllowed can be called on any patient
        // built this way.
        patient.allowedActions = new Permissions(patientJSON._allowedActions);
        return patient;
    }

    /**
     * Sets anticoagulation when any therapy equals ANTICOAGULATION, ignoring case. It never clears
     * the flag, and a null entry in the array throws NullPointerException.
     */
    private static void applyTherapies(PatientJSON patientJSON, Patient patient) {
        if (patientJSON.therapies != null && patientJSON.therapies.length > 0) {
            for (String therapy : patientJSON.therapies) {
                if (therapy.equalsIgnoreCase("ANTICOAGULATION")) {
                    patient.anticoagulation = true;
                }
            }
        }
    }

    /**
     * Both bounds are inclusive, so a date equal to effectiveFrom or effectiveTo counts as
     * effective. Each string goes through Joda's LocalDate(Object) constructor, which treats null
     * as the current date, so a missing bound means today rather than an open end.
     */
    private boolean isEffectiveOn(LocalDate date) {
        LocalDate from = new LocalDate(effectiveFrom);
        LocalDate to = new LocalDate(effectiveTo);

        boolean okFrom = date.isEqual(from) || date.isAfter(from);
        boolean okTo = date.isEqual(to) || date.isBefore(to);

        return okFrom && okTo;
    }

    /**
     * Counts whole years only, because a Period with PeriodType.years() truncates; one day before
     * the tenth birthday gives 9.
     */
    public int getAgeInYears(LocalDate fromDate) {
        LocalDate dob = new LocalDate(dateOfBirth);
        return new Period(dob, fromDate, PeriodType.years()).getYears();
    }

    public CarePartyEntity getCareParty() {
        return careParty;
    }

    public boolean isActionAllowed(Permissions.Permission action) {
        return allowedActions.hasPermission(action);
    }

    /**
     * deceased takes precedence over everything else. Outside the effective period the status is
     * OUT_OF_CARE even when temporaryOutOfCare is set; only inside the period does that flag
     * choose TEMPORARY_OUT_CARE over IN_CARE.
     */
    public CareStatus getCareStatus(LocalDate onDate) {
        CareStatus status;
        if (deceased) {
            status = CareStatus.DECEASED;
        } else {
            boolean isEffective = isEffectiveOn(onDate);
            if (isEffective) {
                if (temporaryOutOfCare) {
                    status = CareStatus.TEMPORARY_OUT_CARE;
                } else {
                    status = CareStatus.IN_CARE;
                }
            } else {
                status = CareStatus.OUT_OF_CARE;
            }
        }
        return status;
    }

    public String getId() {
        return id;
    }

    public PatientName getFullName() {
        return fullName;
    }

    public boolean isInCare(LocalDate onDate) {
        return getCareStatus(onDate) == CareStatus.IN_CARE;
    }

    public Address getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The comparison ignores case, and a null swallowingState throws NullPointerException; the
     * same holds for hasSwallowingProblem.
     */
    public boolean isUnknownSwallowingState() {
        return swallowingState.equalsIgnoreCase("UNKNOWN");
    }

    public boolean hasSwallowingProblem() {
        return swallowingState.equalsIgnoreCase("PROBLEM_SWALLOWING");
    }

    public String getBsn() {
        return bsn;
    }

    /**
     * Parses the stored string on every call.
     */
    public LocalDate getDateOfBirth() {
        return new LocalDate(dateOfBirth);
    }

    public boolean isAnticoagulated() {
        return anticoagulation;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match Patient(Parcel).
        dest.writeParcelable(this.address, flags);
        dest.writeString(this.bsn);
        dest.writeString(this.id);
        dest.writeParcelable(this.fullName, flags);
        dest.writeString(this.dateOfBirth);
        dest.writeString(this.swallowingState);
        dest.writeString(this.effectiveFrom);
        dest.writeString(this.effectiveTo);
        dest.writeByte(this.deceased ? (byte) 1 : (byte) 0);
        dest.writeByte(this.temporaryOutOfCare ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.careParty, flags);
        dest.writeByte(this.anticoagulation ? (byte) 1 :(byte) 0);
        dest.writeParcelable(this.allowedActions, flags);
    }

    public static final Parcelable.Creator<Patient> CREATOR = new Parcelable.Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel source) {
            return new Patient(source);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };
}
