// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Play Services' ConnectionResult: the status code of a connection attempt, 0 being
 * success.
 */
public final class a_2 extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<a_2> CREATOR = new Parcelable.Creator<a_2>() {
        @Override
        public a_2 createFromParcel(Parcel in) {
            return new a_2(in.readInt());
        }

        @Override
        public a_2[] newArray(int size) {
            return new a_2[size];
        }
    };

    private final int statusCode;

    public a_2(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * True when the connection succeeded.
     */
    public boolean b() {
        return statusCode == 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(statusCode);
    }
}
