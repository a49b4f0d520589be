// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for a Play Services parcelable that the gms/b creators nest as a field. Nothing in the
 * code reads anything from it; it carries only its version (a), as its gms/b siblings do, which
 * also keeps it from parcelling to nothing (an empty field reads back as null).
 */
public final class d extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<d> CREATOR = new Parcelable.Creator<d>() {
        @Override
        public d createFromParcel(Parcel in) {
            return new d(in.readInt());
        }

        @Override
        public d[] newArray(int size) {
            return new d[size];
        }
    };

    public final int a;

    public d(int version) {
        this.a = version;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(a);
    }
}
