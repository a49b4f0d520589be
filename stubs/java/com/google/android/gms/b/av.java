// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.b;

/**
 * Stand-in for the Play Services key that names one API in the results that a_2 collects. The
 * code only uses it as a map key, by identity.
 */
public final class av<O> {
}
