/*
 * Callback through which a list of loaded measurements, typed as MedicationChange, reaches a
 * listener.
 */
package com.taltenor.apps.carexs.model.core;

import java.util.ArrayList;

public interface MeasurementsCallback
{
    public void onMeasurementsLoaded(ArrayList<MedicationChange> measurements);
}
