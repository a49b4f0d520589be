/*
 * Holds one history entry: who acted (an Actor), what was done (an Operation that carries only a
 * type string) and when (a Timestamp). The whole entry can be passed between Android components as
 * a Parcelable. An instance comes from the no-argument constructor plus setters, from the DateTime
 * convenience constructor, or from CREATOR when a Parcel is read back. The Parcel constructor and
 * writeToParcel must visit the three fields in the same order (timestamp, actor, operation),
 * because a Parcel is read back by position.
 */
package com.taltenor.apps.carexs.model.json.anticoagulation;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltenor.apps.carexs.model.json.common.Actor;
import com.taltenor.apps.carexs.model.json.common.Timestamp;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class History implements Parcelable {
    /**
     * The Android framework uses this to rebuild History objects and arrays, and it delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<History> CREATOR
            = new Parcelable.Creator<History>() {
        @Override
        public History createFromParcel(Parcel source) {
            return new History(source);
        }

        @Override
        public History[] newArray(int size) {
            return new History[size];
        }
    };
    private Actor actor;
    private Operation operation;
    private Timestamp timestamp;

    public History() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. If two lines here were
     * swapped without the matching change there, each field would be read from the other's
     * position.
     */
    protected History(Parcel in) {
        this.timestamp = in.readParcelable(Timestamp.class.getClassLoader());
        this.actor = in.readParcelable(Actor.class.getClassLoader());
        this.operation = in.readParcelable(Operation.class.getClassLoader());
    }

    /**
     * Builds the Timestamp and Actor from plain values and leaves operation null, so getOperation
     * returns null until setOperation is called.
     */
    public History(DateTime timestamp, String username, String description) {
        this.timestamp = new Timestamp(timestamp);
        this.actor = new Actor(username, description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Actor getActor() {
        return actor;
    }

    public Operation getOperation() {
        return operation;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * @param actor - the actor
     */
    public void setActor(final Actor actor) {
        this.actor = actor;
    }

    /**
     * @param operation - the operation
     */
    public void setOperation(final Operation operation) {
        this.operation = operation;
    }

    /**
     * @param timestamp - the timestamp
     */
    public void setTimestamp(final Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract the Parcel constructor depends on.
        dest.writeParcelable(this.timestamp, flags);
        dest.writeParcelable(this.actor, flags);
        dest.writeParcelable(this.operation, flags);
    }

    public static class Operation implements Parcelable {
        public static final Parcelable.Creator<Operation> CREATOR
                = new Parcelable.Creator<Operation>() {
            @Override
            public Operation createFromParcel(Parcel source) {
                return new Operation(source);
            }

            @Override
            public Operation[] newArray(int size) {
                return new Operation[size];
            }
        };
        /**
         * Gson reads and writes this field under the JSON key _type instead of type.
         */
        @SerializedName(value = "_type")
        private String type;

        public Operation() {

        }

        /**
         * Reads the single string that writeToParcel wrote, and a null type written there comes
         * back as null.
         */
        protected Operation(Parcel in) {
            this.type = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getType() {
            return type;
        }

        public void setType(String string) {
            this.type = string;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.type);
        }
    }
}
