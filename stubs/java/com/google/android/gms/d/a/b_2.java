// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.d.a;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.b.am;
import com.google.android.gms.b.ao;
import com.google.android.gms.b.as;

import java.nio.ByteBuffer;

/**
 * Stand-in for Play Services vision's BarcodeDetector: detects through the native handle ao,
 * built by its builder a_2 with the barcode formats to look for.
 */
public final class b_2 extends com.google.android.gms.d.a_2<com.google.android.gms.d.a.a_2> {
    private final ao handle;

    private b_2(ao handle) {
        this.handle = handle;
    }

    @Override
    protected SparseArray<com.google.android.gms.d.a.a_2> b(ByteBuffer frame, int width, int height) {
        com.google.android.gms.d.a.a_2[] found = handle.a(frame, new as(width, height));
        SparseArray<com.google.android.gms.d.a.a_2> items = new SparseArray<>(found.length);
        for (int i = 0; i < found.length; i++) {
            items.append(i, found[i]);
        }
        return items;
    }

    /**
     * Builds the detector. Inside b_2 the simple names a_2 and b_2 are the nested builder and the
     * inherited processor interface, hence the full names.
     */
    public static class a_2 {
        private final Context context;
        private int formats;

        public a_2(Context context) {
            this.context = context;
        }

        /**
         * The formats to look for, or-ed flags (256 is QR_CODE); 0, the default, looks for all.
         */
        public a_2 a(int formats) {
            this.formats = formats;
            return this;
        }

        public com.google.android.gms.d.a.b_2 a() {
            am options = new am();
            options.b = formats;
            return new com.google.android.gms.d.a.b_2(new ao(context, options));
        }
    }
}
