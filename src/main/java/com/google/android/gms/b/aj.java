/*
 * Writes and reads an ai as a tagged parcel record holding a version and one nested d value. The
 * reader consumes fields in any order until the stated end, skipping unlisted ids. It fails when a
 * field overruns the record.
 */
package com.google.android.gms.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.b_2;
import com.google.android.gms.common.internal.safeparcel.c_2;

public class aj implements Parcelable.Creator {
    static void a(ai source, Parcel out, int flags) {
        int header = c_2.a(out);
        c_2.a(out, 1, source.a);
        // The nested d is written with the caller's flags, so it receives the same parcel flags as
        // its container.
        c_2.a(out, 2, source.a(), flags, false);
        c_2.a(out, header);
    }

    public ai a(Parcel in) {
        int end = b_2.b(in);
        int version = 0;
        com.google.android.gms.common.internal.d internalValue = null;
        while (in.dataPosition() < end) {
            int header = b_2.a(in);
            switch (b_2.a(header)) {
                case 1:
                    version = b_2.d(in, header);
                    break;
                case 2:
                    // Field 2 is rebuilt through d's own CREATOR, so d must be parcelable, and it
                    // stays null if the field is absent.
                    internalValue = b_2.a(in, header, com.google.android.gms.common.internal.d.CREATOR);
                    break;
                default:
                    b_2.b(in, header);
                    break;
            }
        }
        // The position equals end only when the final field ended exactly at the record boundary.
        if (in.dataPosition() == end) {
            return new ai(version, internalValue);
        }
        StringBuilder sb = new StringBuilder(37);
        sb.append("Overread allowed size end=");
        sb.append(end);
        throw new b_2.a_2(sb.toString(), in);
    }

    public ai[] a(int size) {
        return new ai[size];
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
