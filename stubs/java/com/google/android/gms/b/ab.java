// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import java.util.List;

/**
 * Stand-in for the Play Services safe-parcelable that ac writes and reads: a version, a flag and
 * a list of scopes.
 */
public class ab extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<ab> CREATOR = new ac();

    final int a;

    final boolean b;

    final List<Scope> c;

    public ab(int version, boolean flag, List<Scope> scopes) {
        this.a = version;
        this.b = flag;
        this.c = scopes;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ac.a(this, out, flags);
    }
}
