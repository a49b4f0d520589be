/*
 * Holds one medication administration moment as read from JSON by Gson and passed between Android
 * components as a Parcelable, together with its patient, advice, preparation, verification,
 * administration and timestamped history entries. The parcel constructor and writeToParcel must
 * keep the same field order, and the nested MedicationAdviceInMoment and its
 * MedicationAdviceVersion items are flattened into the same parcel. The getLast methods scan the
 * history array for entries of one operation type, pick the latest by timestamp and stamp an
 * OperationType on the chosen History items, so calling them changes objects shared with the
 * history array. getMedicationAdviceData picks the advice version flagged as effective at the
 * reference administration time.
 */
package com.taltenor.apps.carexs.model.json.medication.moment;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.MedicationAdviceData;
import com.taltenor.apps.carexs.model.json.common.IdValue;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class MedicationAdministrationMoment implements Parcelable {

    /**
     * Gson fills this from the "_history" key; the getLast methods loop over it directly, so it
     * must be non-null before any of them is called.
     */
    @SerializedName("_history")
    private History[] history;

    /**
     * Action names from the "_allowedActions" key, kept as plain strings and parcelled with
     * writeStringArray.
     */
    @SerializedName("_allowedActions")
    private String[] allowedActions;

    private String id;

    /**
     * The JSON key "patientId" maps to this IdValue object rather than to a plain string.
     */
    @SerializedName("patientId")
    private IdValue patient;

    /**
     * Read from the "medicationAdvice" key; getMedicationAdviceData reads its id and versions
     * fields directly instead of through getters.
     */
    @SerializedName("medicationAdvice")
    private MedicationAdviceInMoment medicationAdviceInMoment;

    private Administration administration;

    private Preparation preparation;

    private Verification verification;

    /**
     * Its source string decides the result of isAdvisedMedication.
     */
    private ReferenceAdministrationTime referenceAdministrationTime;

    /**
     * No-arg constructor leaves every field null, for callers or Gson to fill in afterwards.
     */
    public MedicationAdministrationMoment() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, patient, advice, reference
     * time, administration, verification, preparation, history, allowed actions; changing one side
     * without the other misaligns every later field.
     */
    protected MedicationAdministrationMoment(Parcel in) {
        id = in.readString();
        patient = in.readParcelable(IdValue.class.getClassLoader());
        medicationAdviceInMoment = in.readParcelable(MedicationAdviceInMoment.class.getClassLoader());
        referenceAdministrationTime = in.readParcelable(ReferenceAdministrationTime.class.getClassLoader());
        administration = in.readParcelable(Administration.class.getClassLoader());
        verification = in.readParcelable(Verification.class.getClassLoader());
        preparation = in.readParcelable(Preparation.class.getClassLoader());
        history = in.createTypedArray(History.CREATOR);
        allowedActions = in.createStringArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(patient, flags);
        dest.writeParcelable(medicationAdviceInMoment, flags);
        dest.writeParcelable(referenceAdministrationTime, flags);
        dest.writeParcelable(administration, flags);
        dest.writeParcelable(verification, flags);
        dest.writeParcelable(preparation, flags);
        // writeTypedArray stores only the items' contents, so the reader must rebuild them with
        // History.CREATOR through createTypedArray.
        dest.writeTypedArray(history, flags);
        dest.writeStringArray(allowedActions);
    }

    public static final Creator<MedicationAdministrationMoment> CREATOR = new Creator<MedicationAdministrationMoment>() {
        @Override
        public MedicationAdministrationMoment createFromParcel(Parcel in) {
            return new MedicationAdministrationMoment(in);
        }

        @Override
        public MedicationAdministrationMoment[] newArray(int size) {
            return new MedicationAdministrationMoment[size];
        }
    };

    public Administration getAdministration() {
        return administration;
    }

    public String[] getAllowedActions() {
        return allowedActions;
    }

    public History[] getHistory() {
        return history;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the latest "Administrate" history entry that has a timestamp, or null if there is
     * none, and leaves it labelled CREATE_MEDICATION_ADMINISTRATION only when it is the sole such
     * entry; with two or more it ends up as UPDATE_MEDICATION_ADMINISTRATION. For example [10:00,
     * 09:00] first picks 10:00 as CREATE, then 09:00 is older so 10:00 is relabelled UPDATE;
     * [09:00, 10:00] picks 09:00, then 10:00 replaces it as UPDATE.
     */
    public History getLastAdministration() {

        History history = null;
        History[] historyArray = getHistory();

        // The operation type match ignores case; entries with no operation or no timestamp are
        // skipped.
        for (History item : historyArray) {

            History.Operation operation = item.getOperation();

            if (operation != null && operation.getType().equalsIgnoreCase("Administrate")) {

                if (history == null) {
                    if (item.getTimestamp() != null) {
                        item.setOperationType(History.OperationType.CREATE_MEDICATION_ADMINISTRATION);
                        history = item;
                    }
                } else {
                    if (item.getTimestamp() != null) {
                        // Uses !isBefore, so an entry with an equal timestamp also replaces the
                        // current pick; a replaced item keeps the CREATE label already set on its
                        // History object.
                        if (!item.getTimestamp().getDateTime().isBefore(history.getTimestamp().getDateTime())) {
                            item.setOperationType(History.OperationType.UPDATE_MEDICATION_ADMINISTRATION);
                            history = item;

                        } else if (history.getOperationType() == History.OperationType.CREATE_MEDICATION_ADMINISTRATION) {
                            // An older administration exists, so the latest one is an update
                            history.setOperationType(History.OperationType.UPDATE_MEDICATION_ADMINISTRATION);
                        }
                    }
                }
            }
        }
        return history;
    }

    /**
     * Returns the "Prepare" entry with the latest timestamp, or null if none has one; each item
     * chosen along the way is labelled PREPARE.
     */
    public History getLastPreparation() {

        History history = null;
        History[] historyArray = getHistory();

        for (History item : historyArray) {

            History.Operation operation = item.getOperation();

            if (operation != null && operation.getType().equalsIgnoreCase("Prepare")) {

                if (history == null) {
                    if (item.getTimestamp() != null) {
                        item.setOperationType(History.OperationType.PREPARE);
                        history = item;
                    }
                } else {
                    // Strict isAfter: on equal timestamps the entry earlier in the array is kept.
                    if (item.getTimestamp() != null && item.getTimestamp().getDateTime().isAfter(history.getTimestamp().getDateTime())) {
                        item.setOperationType(History.OperationType.PREPARE);
                        history = item;
                    }
                }
            }
        }

        return history;
    }

    /**
     * Treats "VerifyOffline" and "RequestVerification" entries as one stream and returns the
     * latest by timestamp, or null, labelling it VERIFY_OFFLINE or REQUEST_VERIFICATION from its
     * own type. Example: RequestVerification at 08:00 followed by VerifyOffline at 09:00 returns
     * the 09:00 entry labelled VERIFY_OFFLINE.
     */
    public History getLastVerification() {

        History history = null;
        History[] historyArray = getHistory();

        for (History temp : historyArray) {

            History.Operation operation = temp.getOperation();

            if (operation != null
                    && (operation.getType().equalsIgnoreCase("VerifyOffline") || operation.getType().equalsIgnoreCase("RequestVerification"))) {

                if (history == null) {
                    if (temp.getTimestamp() != null) {
                        if (operation.getType().equalsIgnoreCase("VerifyOffline")) {
                            temp.setOperationType(History.OperationType.VERIFY_OFFLINE);
                        } else {
                            temp.setOperationType(History.OperationType.REQUEST_VERIFICATION);
                        }
                        history = temp;
                    }
                } else {
                    // Strict isAfter again, so ties keep the earlier array entry, as in
                    // getLastPreparation.
                    if (temp.getTimestamp() != null &&
                            temp.getTimestamp().getDateTime().isAfter(history.getTimestamp().getDateTime())) {
                        if (operation.getType().equalsIgnoreCase("VerifyOffline")) {
                            temp.setOperationType(History.OperationType.VERIFY_OFFLINE);
                        } else {
                            temp.setOperationType(History.OperationType.REQUEST_VERIFICATION);
                        }
                        history = temp;
                    }
                }
            }
        }
        return history;
    }

    /**
     * Retrieve the MedicationAdviceData from this MedicationAdministrationMoment.
     *
     * @return MedicationAdviceData if present, otherwise null.
     */
    public MedicationAdviceData getMedicationAdviceData() {

        MedicationAdviceData medicationAdviceData = null;

        // Returns null unless the advice, its id and its versions are all present, or when no
        // version is flagged effective; if several are flagged, the first in the array wins
        // because of the break.
        if (medicationAdviceInMoment != null && medicationAdviceInMoment.id != null && medicationAdviceInMoment.versions != null) {

            for (MedicationAdviceVersion medicationAdviceVersion : medicationAdviceInMoment.versions) {

                if (medicationAdviceVersion.isEffectiveAtReferenceAdministrationTime()) {
                    medicationAdviceData = new MedicationAdviceData(medicationAdviceInMoment.id, medicationAdviceVersion.getVersion(), medicationAdviceVersion.getDose());
                    break;
                }
            }
        }
        return medicationAdviceData;
    }

    public MedicationAdviceInMoment getMedicationAdviceInMoment() {
        return medicationAdviceInMoment;
    }

    public IdValue getPatient() {
        return patient;
    }

    public Preparation getPreparation() {
        return preparation;
    }

    public ReferenceAdministrationTime getReferenceAdministrationTime() {
        return referenceAdministrationTime;
    }

    public Verification getVerification() {
        return verification;
    }

    /**
     * Requires referenceAdministrationTime and its source to be non-null; the match against
     * "Advice" is case-sensitive, unlike the history type checks.
     */
    public boolean isAdvisedMedication() {
        return getReferenceAdministrationTime().getSource().equals("Advice");
    }

    public void setAdministration(Administration administration) {
        this.administration = administration;
    }

    public void setAllowedActions(String[] allowedActions) {
        this.allowedActions = allowedActions;
    }

    public void setHistory(History[] history) {
        this.history = history;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedicationAdviceInMoment(MedicationAdviceInMoment medicationAdviceInMoment) {
        this.medicationAdviceInMoment = medicationAdviceInMoment;
    }

    public void setPatient(IdValue patient) {
        this.patient = patient;
    }

    public void setPreparation(Preparation preparation) {
        this.preparation = preparation;
    }

    public void setReferenceAdministrationTime(ReferenceAdministrationTime referenceAdministrationTime) {
        this.referenceAdministrationTime = referenceAdministrationTime;
    }

    public void setVerification(Verification verification) {
        this.verification = verification;
    }

    @Override
    public String toString() {

        // Preparation and verification lines are left out when null, while id, patient,
        // administration and reference time print "null".
        StringBuilder sb = new StringBuilder("{");
        sb.append("\n id='").append(id).append('\'');
        sb.append("\n patient=").append(patient);
        sb.append("\n administration=").append(administration);

        if (preparation != null) {
            sb.append("\n preparation=").append(preparation);
        }
        if (verification != null) {
            sb.append("\n verification=").append(verification);
        }

        sb.append("\n referenceAdministrationTime=").append(referenceAdministrationTime);

        if (getHistory() != null) {

            sb.append("\n history=[");

            for (History historyEvent : getHistory()) {
                sb.append("\n\t\t ").append(historyEvent.toString());
            }
            // An empty history prints "history=[]"; a non-empty one closes the bracket on its own
            // indented line.
            sb.append(getHistory().length > 0 ? "\n\t]" : "]");
        }

        sb.append("\n allowedActions=").append(Arrays.toString(allowedActions));
        // Recomputes the effective advice on every call rather than printing a stored value.
        sb.append("\n medicationAdvice Data=").append(getMedicationAdviceData());
        sb.append("\n}");

        return sb.toString();
    }

    /**
     * Object representing the medicationAdvice element from the MedicationAdministrationMoment JSON object
     */
    public static class MedicationAdviceInMoment implements Parcelable {

        /**
         * Parcelled after id; the parcel constructor must read them in the same order.
         */
        private MedicationAdviceVersion[] versions;

        private String id;

        public MedicationAdviceInMoment() {
        }

        /**
         * Reads id then versions, mirroring writeToParcel.
         */
        protected MedicationAdviceInMoment(Parcel in) {
            id = in.readString();
            versions = in.createTypedArray(MedicationAdviceVersion.CREATOR);
        }

        /**
         * Leaves versions null, so getMedicationAdviceData on a moment holding this returns null
         * until versions are set.
         */
        public MedicationAdviceInMoment(String id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeTypedArray(versions, flags);
        }

        public String getId() {
            return id;
        }

        public MedicationAdviceVersion[] getVersions() {
            return versions;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setVersions(MedicationAdviceVersion[] versions) {
            this.versions = versions;
        }

        public static final Creator<MedicationAdviceInMoment> CREATOR = new Creator<MedicationAdviceInMoment>() {
            @Override
            public MedicationAdviceInMoment createFromParcel(Parcel in) {
                return new MedicationAdviceInMoment(in);
            }

            @Override
            public MedicationAdviceInMoment[] newArray(int size) {
                return new MedicationAdviceInMoment[size];
            }
        };
    }
}
