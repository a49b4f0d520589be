// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.b;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Play Services vision interface of the module class that creates the native
 * barcode detector (ap) for the given options.
 */
public interface aq extends IInterface {
    ap a(com.google.android.gms.a.a_2 context, am options) throws RemoteException;

    /**
     * The binder side: a module class extends it, and a(IBinder) turns the binder that
     * DynamiteModule gives back into aq. Modules run in the app's process here, so the binder is
     * always a local one.
     */
    abstract class a_2 extends Binder implements aq {
        private static final String DESCRIPTOR = "com.google.android.gms.b.aq";

        public a_2() {
            attachInterface(this, DESCRIPTOR);
        }

        public static aq a(IBinder binder) throws RemoteException {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof aq) {
                return (aq) local;
            }
            throw new RemoteException("Not a native barcode detector creator: " + binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
