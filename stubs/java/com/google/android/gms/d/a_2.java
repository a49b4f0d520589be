// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.d;

import android.util.SparseArray;

import java.nio.ByteBuffer;

/**
 * Stand-in for Play Services vision's Detector: takes camera frames, detects items in each and
 * hands the detections of every frame to its processor.
 */
public abstract class a_2<T> {
    private b_2<T> processor;

    /**
     * Sets the processor that receives the detections of each frame.
     */
    public synchronized void a(b_2<T> processor) {
        this.processor = processor;
    }

    /**
     * Takes one camera frame (NV21 bytes of width x height), detects in it and hands the
     * detections to the processor.
     */
    public void a(byte[] frame, int width, int height) {
        SparseArray<T> items = b(ByteBuffer.wrap(frame), width, height);
        b_2<T> current;
        synchronized (this) {
            current = processor;
        }
        if (current != null) {
            current.a(new a_3<T>(items));
        }
    }

    /**
     * The items found in one frame.
     */
    protected abstract SparseArray<T> b(ByteBuffer frame, int width, int height);

    /**
     * The items detected in one frame.
     */
    public static class a_3<T> {
        private final SparseArray<T> items;

        a_3(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> a() {
            return items;
        }
    }

    /**
     * Receives the detections of each frame.
     */
    public interface b_2<T> {
        void a(a_3<T> detections);
    }
}
