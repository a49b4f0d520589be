/*
 * Reading from a user-typed value and time, its source fixed to the manual-entry marker.
 */
package com.taltenor.apps.carexs.model.core;

import org.joda.time.DateTime;

/**
 * User entered reading
 *
 */
public class ManualReading extends Reading {

    public ManualReading(float value, DateTime dateTime) {
        this.value = value;
        this.dateTime = dateTime;
        this.source = "ManualEntry";
    }

}
