// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Stand-in for Play Services' safe-parcel writer. An object is an object header followed by
 * numbered fields; every header is one int holding the field number in its low 16 bits and the
 * byte size of the field in its high 16 bits, or 0xFFFF there and the size in the next int. b_2
 * reads this back and skips fields it does not know.
 */
public final class c_2 {

    private c_2() {
    }

    /**
     * Begins an object; the returned position is handed to a(Parcel, int) once its fields are
     * written.
     */
    public static int a(Parcel out) {
        return b(out, b_2.OBJECT);
    }

    /**
     * Ends the object or field begun at start by writing its size into its header.
     */
    public static void a(Parcel out, int start) {
        int end = out.dataPosition();
        out.setDataPosition(start - 4);
        out.writeInt(end - start);
        out.setDataPosition(end);
    }

    public static void a(Parcel out, int id, int value) {
        c(out, id, 4);
        out.writeInt(value);
    }

    public static void a(Parcel out, int id, boolean value) {
        c(out, id, 4);
        out.writeInt(value ? 1 : 0);
    }

    /**
     * A null value is left out, or written as an empty field when writeNull is true; both read
     * back as null.
     */
    public static void a(Parcel out, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                c(out, id, 0);
            }
            return;
        }
        int start = b(out, id);
        out.writeString(value);
        a(out, start);
    }

    public static void a(Parcel out, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                c(out, id, 0);
            }
            return;
        }
        int start = b(out, id);
        value.writeToParcel(out, flags);
        a(out, start);
    }

    public static <T extends Parcelable> void a(Parcel out, int id, T[] value, int flags, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                c(out, id, 0);
            }
            return;
        }
        int start = b(out, id);
        out.writeTypedArray(value, flags);
        a(out, start);
    }

    public static <T extends Parcelable> void a(Parcel out, int id, List<T> value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                c(out, id, 0);
            }
            return;
        }
        int start = b(out, id);
        out.writeTypedList(value);
        a(out, start);
    }

    /**
     * Writes a header whose size follows in the next int, to be filled in by a(Parcel, int).
     */
    private static int b(Parcel out, int id) {
        out.writeInt(0xFFFF0000 | id);
        out.writeInt(0);
        return out.dataPosition();
    }

    private static void c(Parcel out, int id, int size) {
        out.writeInt(size << 16 | id);
    }
}
