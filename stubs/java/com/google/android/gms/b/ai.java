// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Play Services safe-parcelable that aj writes and reads: a version and one
 * nested parcelable.
 */
public class ai extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<ai> CREATOR = new aj();

    final int a;

    private final com.google.android.gms.common.internal.d value;

    public ai(int version, com.google.android.gms.common.internal.d value) {
        this.a = version;
        this.value = value;
    }

    public com.google.android.gms.common.internal.d a() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        aj.a(this, out, flags);
    }
}
