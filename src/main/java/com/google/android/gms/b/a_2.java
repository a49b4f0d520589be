/*
 * Gathers one result per av<?> key and, once the pending count c reaches zero, completes the
 * shared b_2 task. It completes with an i wrapping the whole map if any result's b() returned
 * false, and with null otherwise.
 */
package com.google.android.gms.b;

import java.util.Set;

public final class a_2 {

    private android.support.v4.util.ArrayMap<av<?>, com.google.android.gms.common.a_2> a;
    private com.google.android.gms.c.b_2<Void> b;
    private int c;
    private boolean d;

    public Set<av<?>> a() {
        return this.a.keySet();
    }

    public void a(av<?> key, com.google.android.gms.common.a_2 result) {
        this.a.put(key, result);
        // c must start at the number of expected calls, because every call decrements it,
        // including a repeat call for a key already in the map.
        this.c--;
        if (!result.b()) {
            this.d = true;
        }
        // completes only once every pending result has arrived
        if (this.c != 0) {
            return;
        }
        if (this.d) {
            this.b.a(new com.google.android.gms.common.api.i(this.a));
        } else {
            this.b.a((Void) null);
        }
    }
}
