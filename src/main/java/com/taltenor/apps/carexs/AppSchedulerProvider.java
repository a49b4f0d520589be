/*
 * Supplies the RxJava schedulers the services use: the shared I/O thread pool for background work
 * and the Android main thread for results.
 */
package com.taltenor.apps.carexs;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.taltenor.apps.carexs.services.ThreadSchedulers;

public class AppSchedulerProvider implements ThreadSchedulers {
    public AppSchedulerProvider() {
    }

    @Override
    public Scheduler ioScheduler() {
        return Schedulers.io();
    }

    @Override
    public Scheduler mainScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
