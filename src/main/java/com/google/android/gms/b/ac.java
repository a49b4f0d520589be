/*
 * Writes and reads an ab as a tagged parcel record. The writer emits field 1 (version), field 2
 * (flag) and field 3 (scope list) between an opening call and a closing call. The reader walks the
 * tagged fields up to the record's stated end, so the fields may arrive in any order.
 */
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

import java.util.ArrayList;

public class ac implements Parcelable.Creator {
    static void a(ab source, Parcel out, int flags) {
        // The value returned here is passed back to the closing call below, which completes the
        // record around the fields written in between.
        int header = c_2.a(out);
        c_2.a(out, 1, source.a);
        c_2.a(out, 2, source.b);
        c_2.a(out, 3, source.c, false);
        c_2.a(out, header);
    }

    public ab a(Parcel in) {
        ArrayList<Scope> scopes = null;
        int version = 0;
        // end is the position at which the record says it stops, and it bounds the read loop.
        int end = b_2.b(in);
        boolean flag = false;
        while (in.dataPosition() < end) {
            int header = b_2.a(in);
            // The field id taken from each header picks the target variable; fields that never
            // appear keep their initial defaults of 0, false and null.
            switch (b_2.a(header)) {
                case 1:
                    version = b_2.d(in, header);
                    break;
                case 2:
                    flag = b_2.c(in, header);
                    break;
                case 3:
                    scopes = b_2.c(in, header, Scope.CREATOR);
                    break;
                default:
                    // A field with an unlisted id is consumed without being stored, so records
                    // carrying extra fields still parse.
                    b_2.b(in, header);
                    break;
            }
        }
        // After the loop the position is at or past end, and past end means a field overran the
        // record, so the read fails instead of returning a partial ab.
        if (in.dataPosition() == end) {
            return new ab(version, flag, scopes);
        }
        StringBuilder sb = new StringBuilder(37);
        sb.append("Overread allowed size end=");
        sb.append(end);
        throw new b_2.a_2(sb.toString(), in);
    }

    public ab[] a(int size) {
        return new ab[size];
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
