package com.taltenor.apps.carexs.model.json.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The person who did something, as the server records it in a history entry.
 */
public class Actor implements Parcelable {

    private String id;

    private String displayName;

    private String role;

    /**
     * Default constructor for use with GSON
     */
    public Actor() {
    }

    public Actor(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    /**
     * Read order is id, display name, role, as in writeToParcel.
     */
    protected Actor(Parcel in) {
        id = in.readString();
        displayName = in.readString();
        role = in.readString();
    }

    public static final Creator<Actor> CREATOR = new Creator<Actor>() {
        @Override
        public Actor createFromParcel(Parcel in) {
            return new Actor(in);
        }

        @Override
        public Actor[] newArray(int size) {
            return new Actor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(displayName);
        dest.writeString(role);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRole() {
        return role;
    }

    @Override
    public String toString() {
        return "{id='" + id + "', displayName='" + displayName + "', role='" + role + "'}";
    }
}
