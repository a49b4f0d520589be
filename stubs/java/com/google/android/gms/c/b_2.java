// Stand-in for a Play Services class that no registry serves, under the name this project uses
// (what it stands in for: the class comment below); only the members the code calls.
package com.google.android.gms.c;

/**
 * Stand-in for Play Services' TaskCompletionSource: completes once, with a result or with an
 * exception.
 */
public class b_2<T> {
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized void a(T result) {
        complete();
        this.result = result;
    }

    public synchronized void a(Exception exception) {
        complete();
        this.exception = exception;
    }

    private void complete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
    }
}
