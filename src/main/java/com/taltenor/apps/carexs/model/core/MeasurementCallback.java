/*
 * Callback through which a single loaded measurement, typed as MedicationEntry, reaches a
 * listener.
 */
package com.taltenor.apps.carexs.model.core;

public interface MeasurementCallback
{
    public void onMeasurementLoaded(MedicationEntry measurement);
}
