// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.d.a;

/**
 * Stand-in for Play Services vision's Barcode: one detected code with its format (a flag of
 * b_2.a_2.a(int): 256 is QR_CODE), its raw value and its value as shown to a person.
 */
public class a_2 {
    public int b;

    public String c;

    public String d_3;

    public a_2(int format, String rawValue, String displayValue) {
        this.b = format;
        this.c = rawValue;
        this.d_3 = displayValue;
    }
}
