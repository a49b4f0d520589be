// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.a;

/**
 * Stand-in for Play Services' IObjectWrapper: an object handed to a module, opened again with
 * b_2.b(a_2).
 */
public interface a_2 {
}
