// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.b;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for the Play Services safe-parcelable that ag writes and reads: a version, an account,
 * scopes and a text.
 */
public class af extends com.google.android.gms.common.internal.safeparcel.a_2 {
    public static final Parcelable.Creator<af> CREATOR = new ag();

    final int a;

    private final Account account;

    private final Scope[] scopes;

    private final String text;

    public af(int version, Account account, Scope[] scopes, String text) {
        this.a = version;
        this.account = account;
        this.scopes = scopes;
        this.text = text;
    }

    public Account a() {
        return account;
    }

    public Scope[] b() {
        return scopes;
    }

    public String c() {
        return text;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ag.a(this, out, flags);
    }
}
