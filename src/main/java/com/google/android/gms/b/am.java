/*
 * Holds an int value b alongside a version a, and is parcelled by an's static writer and rebuilt
 * by an's reader.
 */
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

public class am extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<am> CREATOR = new an();

    final int a;

    public int b;

    public am() {
        // With no arguments the version is fixed at 1 and b stays at 0.
        this.a = 1;
    }

    public am(int version, int value) {
        this.a = version;
        this.b = value;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        an.a(this, out, flags);
    }
}
