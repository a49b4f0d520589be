/*
 * Writes and reads an af as a tagged parcel record with four fields: version, Account, Scope array
 * and a string. The reader accepts the fields in any order. It skips ids it does not list and
 * rejects a record whose last field runs past the stated end.
 */
package com.google.android.gms.b;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public class ag implements Parcelable.Creator {
    static void a(af source, Parcel out, int flags) {
        int header = c_2.a(out);
        c_2.a(out, 1, source.a);
        // Fields 2 to 4 come from af's accessors rather than its fields, and the caller's flags
        // are passed on when the nested Account and Scope values are written.
        c_2.a(out, 2, source.a(), flags, false);
        c_2.a(out, 3, source.b(), flags, false);
        c_2.a(out, 4, source.c(), false);
        c_2.a(out, header);
    }

    public af a(Parcel in) {
        String text = null;
        int end = b_2.b(in);
        int version = 0;
        Scope[] scopes = null;
        Account account = null;
        // The loop stops once the position reaches end, and each case reads exactly one tagged
        // field.
        while (in.dataPosition() < end) {
            int header = b_2.a(in);
            switch (b_2.a(header)) {
                case 1:
                    version = b_2.d(in, header);
                    break;
                case 2:
                    account = b_2.a(in, header, Account.CREATOR);
                    break;
                case 3:
                    // Field 3 is read as a Scope array, which matches the array written above; ac
                    // reads its scopes as a list instead.
                    scopes = b_2.b(in, header, Scope.CREATOR);
                    break;
                case 4:
                    text = b_2.h(in, header);
                    break;
                default:
                    b_2.b(in, header);
                    break;
            }
        }
        // Any field absent from the record keeps its default here: 0 for version and null for the
        // account, scopes and text.
        if (in.dataPosition() == end) {
            return new af(version, account, scopes, text);
        }
        // Reached only when the position has passed end, meaning the last field overran the
        // record.
        StringBuilder sb = new StringBuilder(37);
        sb.append("Overread allowed size end=");
        sb.append(end);
        throw new b_2.a_2(sb.toString(), in);
    }

    public af[] a(int size) {
        return new af[size];
    }

    @Override
    public Object createFromParcel(Parcel in) {
        return a(in);
    }

    @Override
    public Object[] newArray(int size) {
        return a(size);
    }
}
