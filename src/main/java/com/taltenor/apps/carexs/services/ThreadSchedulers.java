package com.taltenor.apps.carexs.services;

import c.e_2;

/**
 * Supplies the two schedulers that the services receive at construction.
 */
public interface ThreadSchedulers {
    e_2 ioScheduler();

    e_2 mainScheduler();
}
