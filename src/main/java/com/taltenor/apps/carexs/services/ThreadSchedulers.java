/*
 * Supplies RxJava schedulers for background I/O and main-thread work.
 */
package com.taltenor.apps.carexs.services;

import rx.Scheduler;

public interface ThreadSchedulers {
    Scheduler ioScheduler();

    Scheduler mainScheduler();
}
