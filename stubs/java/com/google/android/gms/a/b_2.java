// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.a;

/**
 * Stand-in for Play Services' ObjectWrapper: wraps an object for a module, which unwraps it.
 */
public final class b_2 implements a_2 {
    private final Object wrapped;

    private b_2(Object wrapped) {
        this.wrapped = wrapped;
    }

    public static a_2 a(Object object) {
        return new b_2(object);
    }

    public static Object b(a_2 wrapper) {
        return ((b_2) wrapper).wrapped;
    }
}
