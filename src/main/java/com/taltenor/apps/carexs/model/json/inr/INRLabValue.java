/*
 * Holds one INR lab result: its measurements, an index that picks the trusted one, a patient id
 * and an edit history. Gson fills it by field name, and it is copied across Android Parcels field
 * by field in a fixed order. The trusted-measurement helpers all read
 * inrMeasurements[trustedMeasurementIndex]. Only getTrustedINRMeasurement, and
 * getTrustedINRMeasuredAt through it, guard against an index past the end; the others need a
 * non-null array and an in-range index. The nested History type records one Timestamp and one
 * Actor per entry.
 */
package com.taltenor.apps.carexs.model.json.inr;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.Actor;
import com.taltenor.apps.carexs.model.json.common.IdValue;
import com.taltenor.apps.carexs.model.json.common.Timestamp;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import org.joda.time.DateTime;

public class INRLabValue implements Parcelable {

    private String id;
    private IdValue patient;
    private INRMeasurement[] inrMeasurements;
    /**
     * Zero-based index into inrMeasurements; when the JSON omits it, it stays 0 and picks the
     * first measurement.
     */
    private int trustedMeasurementIndex;
    /**
     * Gson maps the JSON key "_history" onto this field.
     */
    @SerializedName(value = "_history")
    private History[] history;

    /**
     * Default constructor for use with GSON
     */
    public INRLabValue() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IdValue getPatient() {
        return patient;
    }

    public void setPatient(IdValue patient) {
        this.patient = patient;
    }

    public INRMeasurement[] getInrMeasurements() {
        return inrMeasurements;
    }

    public void setInrMeasurements(INRMeasurement[] inrMeasurements) {
        this.inrMeasurements = inrMeasurements;
    }

    public int getTrustedMeasurementIndex() {
        return trustedMeasurementIndex;
    }

    public void setTrustedMeasurementIndex(int trustedMeasurementIndex) {
        this.trustedMeasurementIndex = trustedMeasurementIndex;
    }

    public INRMeasurement getTrustedINRMeasurement() {
        // Returns null when the index is at or past the end; for example, index 2 with two
        // measurements gives null. A null array throws.
        return (trustedMeasurementIndex < inrMeasurements.length) ? inrMeasurements[trustedMeasurementIndex] : null;
    }

    /**
     *
     * @return the inr value of the trusted measurement, or null if this trusted measurement is a venous puncture without inr
     *
     * @see INRLabValue#isVenousPunctureWithoutINR()
     */
    public Float getTrustedMeasurementINR() {
        // Checks for missing measured values first, so the chained call below never dereferences
        // null; the result can still be null if the measured values hold no inr.
        if (!isVenousPunctureWithoutINR())
            return getInrMeasurements()[getTrustedMeasurementIndex()].getMeasuredValues().getInr();
        return null;
    }

    public MeasurementProcess getTrustedMeasurementProcess() {
        return getInrMeasurements()[getTrustedMeasurementIndex()].getMeasurementProcess();
    }

    public MeasurementProcess.Type getTrustedMeasurementProcessType() {
        return getInrMeasurements()[getTrustedMeasurementIndex()].getMeasurementProcess().getType();
    }

    /**
     * Goes through getTrustedINRMeasurement, so an index past the end yields null instead of
     * throwing; a null measuredAt still throws.
     */
    public DateTime getTrustedINRMeasuredAt() {
        DateTime measuredAt = null;
        if(getTrustedINRMeasurement() !=null){
            measuredAt = getTrustedINRMeasurement().getMeasuredAt().getDateTime();
        }
        return measuredAt;
    }

    /**
     *
     * @return true if the trusted measurement consists of a venous puncture without inr value
     */
    public boolean isVenousPunctureWithoutINR() {
        // A trusted measurement with no measured values at all counts as a venous puncture without
        // INR; the process type is not checked.
        return getInrMeasurements()[getTrustedMeasurementIndex()].getMeasuredValues() ==   null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("INRLabValue{");
        sb.append("id='").append(id).append('\'');
        // patient is left out when it is null, and history never appears in this text.
        if (patient != null) {
            sb.append(", patient=").append(patient);
        }
        sb.append(", inrMeasurements=").append(Arrays.toString(inrMeasurements));
        sb.append(", trustedMeasurementIndex=").append(trustedMeasurementIndex);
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

    /**
     * Reads in the same order that writeToParcel writes: id, patient, measurements, index,
     * history. Changing one side alone misaligns every later field.
     */
    protected INRLabValue(Parcel in) {
        id = in.readString();
        patient = in.readParcelable(IdValue.class.getClassLoader());
        inrMeasurements = in.createTypedArray(INRMeasurement.CREATOR);
        trustedMeasurementIndex = in.readInt();
        history = in.createTypedArray(History.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(patient, flags);
        dest.writeTypedArray(inrMeasurements, flags);
        dest.writeInt(trustedMeasurementIndex);
        dest.writeTypedArray(history, flags);
    }

    public static final Creator<INRLabValue> CREATOR = new Creator<INRLabValue>() {
        @Override
        public INRLabValue createFromParcel(Parcel in) {
            return new INRLabValue(in);
        }

        @Override
        public INRLabValue[] newArray(int size) {
            return new INRLabValue[size];
        }
    };

    public History[] getHistory() {
        return history;
    }

    public void setHistory(History[] history) {
        this.history = history;
    }

    public static class History implements Parcelable {
        private Timestamp timestamp;
        private Actor actor;



        /**
         * Default constructor for use with GSON deserialization
         */
        public History() {

        }

        public History(DateTime timestamp, String actorId, String actorFullName) {
            this.timestamp = new Timestamp((timestamp));
            this.actor= new Actor(actorId,actorFullName);
        }

        public Timestamp getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(Timestamp timestamp) {
            this.timestamp = timestamp;
        }

        public Actor getActor() {
            return actor;
        }

        public void setActor(Actor actor) {
            this.actor = actor;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads timestamp then actor, matching writeToParcel; writeParcelable stores each class
         * name, so each value, null included, comes back through its own class loader.
         */
        protected History(Parcel in) {
            timestamp = in.readParcelable(Timestamp.class.getClassLoader());
            actor = in.readParcelable(Actor.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(timestamp, flags);
            dest.writeParcelable(actor, flags);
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
    }
}
