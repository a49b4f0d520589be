// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stand-in for Play Services' safe-parcel reader: reads what c_2 writes (see there for the
 * layout). Every field read leaves the parcel at the end of that field, whatever its reader took.
 */
public final class b_2 {

    /**
     * Field number of an object header.
     */
    static final int OBJECT = 0x5AFE;

    private b_2() {
    }

    /**
     * Reads the next field header.
     */
    public static int a(Parcel in) {
        return in.readInt();
    }

    /**
     * The field number of a header.
     */
    public static int a(int header) {
        return header & 0xFFFF;
    }

    /**
     * Reads an object header and returns the position where the object ends.
     */
    public static int b(Parcel in) {
        int header = a(in);
        int size = e(in, header);
        int start = in.dataPosition();
        if (a(header) != OBJECT) {
            throw new a_2("Expected object header. Got 0x" + Integer.toHexString(header), in);
        }
        int end = start + size;
        if (end < start || end > in.dataSize()) {
            throw new a_2("Size read is invalid start=" + start + " end=" + end, in);
        }
        return end;
    }

    /**
     * Skips the field of this header.
     */
    public static void b(Parcel in, int header) {
        int size = e(in, header);
        in.setDataPosition(in.dataPosition() + size);
    }

    public static boolean c(Parcel in, int header) {
        f(in, header, 4);
        return in.readInt() != 0;
    }

    public static int d(Parcel in, int header) {
        f(in, header, 4);
        return in.readInt();
    }

    public static String h(Parcel in, int header) {
        int size = e(in, header);
        if (size == 0) {
            return null;
        }
        int start = in.dataPosition();
        String value = in.readString();
        in.setDataPosition(start + size);
        return value;
    }

    public static <T> T a(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = e(in, header);
        if (size == 0) {
            return null;
        }
        int start = in.dataPosition();
        T value = creator.createFromParcel(in);
        in.setDataPosition(start + size);
        return value;
    }

    public static <T> T[] b(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = e(in, header);
        if (size == 0) {
            return null;
        }
        int start = in.dataPosition();
        T[] value = in.createTypedArray(creator);
        in.setDataPosition(start + size);
        return value;
    }

    public static <T> ArrayList<T> c(Parcel in, int header, Parcelable.Creator<T> creator) {
        int size = e(in, header);
        if (size == 0) {
            return null;
        }
        int start = in.dataPosition();
        ArrayList<T> value = in.createTypedArrayList(creator);
        in.setDataPosition(start + size);
        return value;
    }

    /**
     * The byte size of the field of this header, read from the next int when the header says so.
     */
    private static int e(Parcel in, int header) {
        if ((header & 0xFFFF0000) != 0xFFFF0000) {
            return header >>> 16;
        }
        return in.readInt();
    }

    private static void f(Parcel in, int header, int expected) {
        int size = e(in, header);
        if (size != expected) {
            throw new a_2("Expected size " + expected + " got " + size + " (0x" + Integer.toHexString(size) + ")", in);
        }
    }

    /**
     * A parcel that does not hold what its reader expects.
     */
    public static class a_2 extends RuntimeException {
        public a_2(String message, Parcel parcel) {
            super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
        }
    }
}
