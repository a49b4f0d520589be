// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.b;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Stand-in for the Play Services vision base of native handles such as ao: loads the vision
 * module once, on first use, and lets the subclass build its native object from it.
 */
public abstract class ar {
    private final Context context;
    private final String tag;
    private boolean loaded;
    private Object handle;

    public ar(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * True when the native object could be built.
     */
    public boolean a() {
        return b() != null;
    }

    /**
     * The native object, built on the first call; null when building it failed (logged once).
     */
    protected synchronized Object b() {
        if (!loaded) {
            loaded = true;
            try {
                handle = b(DynamiteModule.a(context, "com.google.android.gms.vision"), context);
            } catch (RemoteException | DynamiteModule.a_2 e) {
                Log.e(tag, "Error creating native handle", e);
            }
        }
        return handle;
    }

    protected abstract Object b(DynamiteModule module, Context context) throws RemoteException, DynamiteModule.a_2;
}
