/*
 * Writes and reads an am as a tagged parcel record with two int fields: version and value. Reading
 * loops over tagged fields until the record's stated end, ignoring unlisted ids. A record whose
 * final field overruns that end throws.
 */
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public class an implements Parcelable.Creator {
    static void a(am source, Parcel out, int flags) {
        int header = c_2.a(out);
        c_2.a(out, 1, source.a);
        // b is written as field 2, which the reader below maps back to the value argument.
        c_2.a(out, 2, source.b);
        c_2.a(out, header);
    }

    public am a(Parcel in) {
        // Both ints default to 0, so a record that is missing either field still yields an am.
        int value = 0;
        int end = b_2.b(in);
        int version = 0;
        while (in.dataPosition() < end) {
            int header = b_2.a(in);
            switch (b_2.a(header)) {
                case 1:
                    version = b_2.d(in, header);
                    break;
                case 2:
                    // Field 2 is read with the same int reader as the version.
                    value = b_2.d(in, header);
                    break;
                default:
                    b_2.b(in, header);
                    break;
            }
        }
        // An exact match with end means every field was consumed within the record's bounds.
        if (in.dataPosition() == end) {
            return new am(version, value);
        }
        StringBuilder sb = new StringBuilder(37);
        sb.append("Overread allowed size end=");
        sb.append(end);
        throw new b_2.a_2(sb.toString(), in);
    }

    public am[] a(int size) {
        return new am[size];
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
