// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.b;

import android.os.RemoteException;

/**
 * Stand-in for the Play Services vision native barcode detector that ao calls: finds the codes in
 * a wrapped frame (a ByteBuffer of NV21 bytes) or in a wrapped Bitmap.
 */
public interface ap {
    com.google.android.gms.d.a.a_2[] a(com.google.android.gms.a.a_2 frame, as metadata) throws RemoteException;

    com.google.android.gms.d.a.a_2[] b(com.google.android.gms.a.a_2 bitmap, as metadata) throws RemoteException;
}
