/*
 * Base for a measured value with its time and a source label; subclasses fill the protected
 * fields, and value and time have setters for later changes.
 */
package com.taltenor.apps.carexs.model.core;

import org.joda.time.DateTime;

/**
 * Reading source parent
 *
 */
public abstract class Reading {

    protected Float value;
    protected String source;
    protected DateTime dateTime;

    public Float getValue() {
        return value;
    }

    public void setValue(Float value) {
        this.value = value;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public DateTime getDateTime() {
        return dateTime;
    }
}
