// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Play Services safe-parcelable that al writes and reads: a version, a
 * connection result and one nested parcelable.
 */
public class ak extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<ak> CREATOR = new al();

    final int a;

    private final com.google.android.gms.common.a_2 result;

    private final com.google.android.gms.common.internal.f value;

    public ak(int version, com.google.android.gms.common.a_2 result, com.google.android.gms.common.internal.f value) {
        this.a = version;
        this.result = result;
        this.value = value;
    }

    public com.google.android.gms.common.a_2 a() {
        return result;
    }

    public com.google.android.gms.common.internal.f b() {
        return value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        al.a(this, out, flags);
    }
}
