// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.b;

/**
 * Stand-in for the Play Services vision frame metadata that goes with a frame to the native
 * detector: the frame's width (a) and height (b) in pixels.
 */
public class as {
    public final int a;

    public final int b;

    public as(int width, int height) {
        this.a = width;
        this.b = height;
    }
}
