/*
 * Holds an id, a patient reference and an array of History entries, each with a timestamp, an
 * actor and an operation object. Gson fills the history array from the "_history" key, and
 * getLatestAction reads the timestamp of the first entry. The outer class and both nested classes
 * are Parcelable. Each constructor reads its fields in the order its writeToParcel writes them,
 * and the history array passes through History's CREATOR.
 */
package com.taltenor.apps.carexs.model.json.medication;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.Actor;
import com.taltenor.apps.carexs.model.json.common.IdValue;
import com.taltenor.apps.carexs.model.json.common.Timestamp;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class MedicationStatusHistory implements Parcelable{

    private String id;
    private IdValue patient;
    /**
     * Gson maps the JSON key "_history" onto this field; without the annotation it would look for
     * a key named history.
     */
    @SerializedName(value = "_history")
    private History[] history;

    public MedicationStatusHistory() {
    }

    public History[] getHistory() {
        return history;
    }

    public String getId() {
        return id;
    }

    /**
     * Treats the first array entry as the latest action and returns its date-time. A null or empty
     * array, or a first entry with no timestamp, gives null. The nested class's private field is
     * read directly, which Java allows inside the enclosing class.
     */
    public DateTime getLatestAction() {
        if (history != null && history.length >= 1 && history[0].timestamp != null) {
            return history[0].getTimestamp().getDateTime();
        }
        return null;
    }

    public IdValue getPatient() {
        return patient;
    }

    public void setHistory(final History[] history) {
        this.history = history;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setPatient(final IdValue patient) {
        this.patient = patient;
    }


    /**
     * Carries only the _type string and offers no accessor for it; each History keeps one as its
     * operation.
     */
    private static class Operation implements Parcelable {
        private String _type;

        public Operation() {
        }

        protected Operation(Parcel in) {
            _type = in.readString();
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(_type);
        }

        public static final Creator<Operation> CREATOR = new Creator<Operation>() {
            @Override
            public Operation createFromParcel(final Parcel source) {
                return new Operation(source);
            }

            @Override
            public Operation[] newArray(final int size) {
                return new Operation[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static class History implements Parcelable {
        private Timestamp timestamp;
        private Actor actor;
        private Operation operation;

        public History() {
        }

        protected History(final Parcel in) {
            // Each nested object is read with its own class's loader so Parcel can resolve that
            // class's CREATOR; the order must match writeToParcel below.
            timestamp = in.readParcelable(Timestamp.class.getClassLoader());
            actor = in.readParcelable(Actor.class.getClassLoader());
            operation = in.readParcelable(Operation.class.getClassLoader());
        }

        public Actor getActor() {
            return actor;
        }

        public Timestamp getTimestamp() {
            return timestamp;
        }

        public static final Creator<History> CREATOR = new Creator<History>() {
            @Override
            public History createFromParcel(final Parcel source) {
                return new History(source);
            }

            @Override
            public History[] newArray(final int size) {
                return new History[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // A null value is written as a null marker, and readParcelable turns it back into
            // null.
            dest.writeParcelable(timestamp, flags);
            dest.writeParcelable(actor, flags);
            dest.writeParcelable(operation, flags);
        }
    }

    public static final Creator<MedicationStatusHistory> CREATOR = new Creator<MedicationStatusHistory>() {
        @Override
        public MedicationStatusHistory createFromParcel(final Parcel source) {
            return new MedicationStatusHistory(source);
        }

        @Override
        public MedicationStatusHistory[] newArray(final int size) {
            return new MedicationStatusHistory[size];
        }
    };

    protected MedicationStatusHistory(final Parcel in) {
        id = in.readString();
        patient = in.readParcelable(IdValue.class.getClassLoader());
        // createTypedArray pairs with writeTypedArray. The length comes first, null entries are
        // kept as null, and a null array comes back as null.
        history = in.createTypedArray(History.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeParcelable(patient, flags);
        dest.writeTypedArray(history, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
