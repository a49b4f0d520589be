/*
 * Drives a barcode detector that runs through a DynamiteModule. a(module, context) loads the named
 * creator class, wraps it via aq.a_2 and builds an ap from the wrapped context and the am options.
 * Each detection method checks a() first, then gets the ap through b() and passes it the wrapped
 * Bitmap or ByteBuffer with the metadata. Whenever a() is false, or the remote call throws
 * RemoteException, they return an empty array instead.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.dynamite.DynamiteModule;

import java.nio.ByteBuffer;

public class ao extends ar {

    private final am a;

    public ao(Context context, am options) {
        super(context, "BarcodeNativeHandle");
        this.a = options;
        // b() is called once during construction, the same call the detection methods later use to
        // obtain the ap.
        b();
    }

    protected ap a(DynamiteModule dynamiteModule, Context context) throws RemoteException, DynamiteModule.a_2 {
        // The creator is looked up by class name inside the module, and the context is wrapped by
        // com.google.android.gms.a.b_2 before it crosses to the remote side.
        return aq.a_2.a(dynamiteModule.a("com.google.android.gms.vision.barcode.ChimeraNativeBarcodeDetectorCreator"))
                .a(com.google.android.gms.a.b_2.a(context), this.a);
    }

    public com.google.android.gms.d.a.a_2[] a(Bitmap bitmap, as metadata) {
        // When a() is false the detector is not used, and the caller gets an empty array rather
        // than null.
        if (a()) {
            try {
                com.google.android.gms.a.a_2 wrapped = com.google.android.gms.a.b_2.a(bitmap);
                return ((ap) b()).b(wrapped, metadata);
            } catch (RemoteException e) {
                Log.e("BarcodeNativeHandle", "Error calling native barcode detector", e);
                // A remote failure is logged and turned into an empty result, so callers only ever
                // see an array.
                return new com.google.android.gms.d.a.a_2[0];
            }
        } else {
            return new com.google.android.gms.d.a.a_2[0];
        }
    }

    public com.google.android.gms.d.a.a_2[] a(ByteBuffer buffer, as metadata) {
        if (a()) {
            try {
                com.google.android.gms.a.a_2 wrapped = com.google.android.gms.a.b_2.a(buffer);
                // Buffers go through ap's a method while bitmaps go through its b method; the two
                // are separate remote entry points.
                return ((ap) b()).a(wrapped, metadata);
            } catch (RemoteException e) {
                Log.e("BarcodeNativeHandle", "Error calling native barcode detector", e);
                return new com.google.android.gms.d.a.a_2[0];
            }
        } else {
            return new com.google.android.gms.d.a.a_2[0];
        }
    }

    @Override
    protected Object b(DynamiteModule module, Context context) throws RemoteException, DynamiteModule.a_2 {
        // Routes the untyped hook to the typed a(module, context) above.
        return a(module, context);
    }
}
