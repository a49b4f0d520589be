/*
 * Records one history entry: who acted, when, what the operation carried and which kind of
 * operation it was. History and its nested Operation are both Parcelables whose parcel
 * constructors read fields in the exact order writeToParcel writes them. OperationType travels in
 * parcels as its ordinal, with -1 standing for null. Operation holds a dose, an administration
 * time and an advice version, plus a type tag and a second person. Gson maps two of its fields to
 * JSON keys with different names.
 */
package com.taltenor.apps.carexs.model.json.medication.moment;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.Actor;
import com.taltenor.apps.carexs.model.json.common.Timestamp;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class History implements Parcelable {
    private Actor actor;
    private Timestamp timestamp;
    private Operation operation;
    private OperationType operationType;

    public History() {
    }

    protected History(Parcel in) {
        // The read order is timestamp, actor, operation and then the type int, which must match
        // writeToParcel below even though the fields are declared in another order.
        timestamp = in.readParcelable(Timestamp.class.getClassLoader());
        actor = in.readParcelable(Actor.class.getClassLoader());
        operation = in.readParcelable(Operation.class.getClassLoader());

        int tmpOperationType = in.readInt();
        // The stored int indexes OperationType.values(), so 2 gives
        // UPDATE_MEDICATION_ADMINISTRATION and -1 gives null.
        operationType = tmpOperationType == -1 ? null : OperationType.values()[tmpOperationType];
    }

    public static final Creator<History> CREATOR = new Creator<History>() {
        @Override
        public History createFromParcel(Parcel in) {
            return new History(in);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };

    public Actor getActor() {
        return actor;
    }

    public Operation getOperation() {
        return operation;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(timestamp, flags);
        dest.writeParcelable(actor, flags);
        dest.writeParcelable(operation, flags);
        // Writing the ordinal ties the parcel to the declaration order of OperationType; null is
        // encoded as -1 so the reader can tell it apart from ordinal 0, UNKNOWN.
        dest.writeInt(operationType == null ? -1 : operationType.ordinal());
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("History{");
        sb.append("actor=").append(actor);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", operation=").append(operation);
        sb.append(", operationType=").append(operationType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * In parcels each constant is known only by its position, from UNKNOWN at 0 to PREPARE at 5.
     * Appending a constant keeps the existing numbers, but inserting or reordering shifts them and
     * changes what a stored int reads back as.
     */
    public enum OperationType {
        UNKNOWN, CREATE_MEDICATION_ADMINISTRATION, UPDATE_MEDICATION_ADMINISTRATION, REQUEST_VERIFICATION,
        VERIFY_OFFLINE, PREPARE
    }

    /**
     * Carries the data of one recorded operation and is parcelled on its own as a nested
     * Parcelable inside History.
     */
    public static class Operation implements Parcelable {
        /**
         * Stays -1 until setDose, Gson or the parcel constructor sets a value, as with the dose in
         * Administration.
         */
        private float dose = -1f;

        /**
         * Gson fills this from the JSON key "_type".
         */
        @SerializedName(value = "_type")
        private String type;

        /**
         * Gson fills this from the JSON key "actualAdministrationTime", while the Java field keeps
         * a shorter name.
         */
        @SerializedName(value = "actualAdministrationTime")
        private DateTime administrationTime;

        private int medicationAdviceVersion;

        /**
         * A nested Verification.SecondPerson, parcelled with writeParcelable and restored with
         * that class's loader.
         */
        private Verification.SecondPerson secondPerson;

        public Operation() {
        }

        /**
         * The read order is type, time, dose, version, second person, the same as in writeToParcel
         * below.
         */
        protected Operation(Parcel in) {
            type = in.readString();
            administrationTime = (DateTime) in.readSerializable();
            dose = in.readFloat();
            medicationAdviceVersion = in.readInt();
            secondPerson = in.readParcelable(Verification.SecondPerson.class.getClassLoader());
        }

        public static final Creator<Operation> CREATOR = new Creator<Operation>() {
            @Override
            public Operation createFromParcel(Parcel in) {
                return new Operation(in);
            }

            @Override
            public Operation[] newArray(int size) {
                return new Operation[size];
            }
        };

        public DateTime getAdministrationTime() {
            return administrationTime;
        }

        public float getDose() {
            return dose;
        }

        public int getMedicationAdviceVersion() {
            return medicationAdviceVersion;
        }

        public Verification.SecondPerson getSecondPerson() {
            return secondPerson;
        }

        public String getType() {
            return type;
        }

        public void setAdministrationTime(DateTime administrationTime) {
            this.administrationTime = administrationTime;
        }

        public void setDose(float dose) {
            this.dose = dose;
        }

        public void setMedicationAdviceVersion(int medicationAdviceVersion) {
            this.medicationAdviceVersion = medicationAdviceVersion;
        }

        public void setSecondPerson(Verification.SecondPerson secondPerson) {
            this.secondPerson = secondPerson;
        }

        public void setType(String type) {
            this.type = type;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeSerializable(administrationTime);
            dest.writeFloat(dose);
            dest.writeInt(medicationAdviceVersion);
            dest.writeParcelable(secondPerson, flags);
        }
    }
}
