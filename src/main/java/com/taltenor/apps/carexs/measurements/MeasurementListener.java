/*
 * Callbacks by which an entry screen reports cancel and save to its host.
 */
package com.taltenor.apps.carexs.measurements;

public interface MeasurementListener {
    void onReset();
    void onSaved();
}
