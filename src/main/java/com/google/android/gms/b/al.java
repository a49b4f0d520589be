/*
 * Writes and reads an ak as a tagged parcel record with a version, a common a_2 result and an
 * internal f value. Both object fields are rebuilt through their own CREATORs. The reader stops at
 * the record's stated end and rejects an overrun.
 */
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public class al implements Parcelable.Creator {
    static void a(ak source, Parcel out, int flags) {
        int header = c_2.a(out);
        c_2.a(out, 1, source.a);
        c_2.a(out, 2, source.a(), flags, false);
        c_2.a(out, 3, source.b(), flags, false);
        // Closing the record here covers all three fields written since the opening call.
        c_2.a(out, header);
    }

    public ak a(Parcel in) {
        // Both object fields start as null and stay null if their ids never appear, so ak can
        // receive nulls.
        com.google.android.gms.common.internal.f internalValue = null;
        int end = b_2.b(in);
        int version = 0;
        com.google.android.gms.common.a_2 resultValue = null;
        while (in.dataPosition() < end) {
            int header = b_2.a(in);
            // Field order in the parcel does not matter, since each header carries its own id.
            switch (b_2.a(header)) {
                case 1:
                    version = b_2.d(in, header);
                    break;
                case 2:
                    resultValue = b_2.a(in, header, com.google.android.gms.common.a_2.CREATOR);
                    break;
                case 3:
                    internalValue = b_2.a(in, header, com.google.android.gms.common.internal.f.CREATOR);
                    break;
                default:
                    b_2.b(in, header);
                    break;
            }
        }
        // The position lands exactly on end only when no field overran; any other position falls
        // through to the exception.
        if (in.dataPosition() == end) {
            return new ak(version, resultValue, internalValue);
        }
        StringBuilder sb = new StringBuilder(37);
        sb.append("Overread allowed size end=");
        sb.append(end);
        throw new b_2.a_2(sb.toString(), in);
    }

    public ak[] a(int size) {
        return new ak[size];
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
