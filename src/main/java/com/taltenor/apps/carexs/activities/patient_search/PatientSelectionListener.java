/*
 * Receives the confirmed patient and opens either its dashboard or its measurements.
 */
package com.taltenor.apps.carexs.activities.patient_search;

import com.taltenor.apps.carexs.model.core.Patient;

public interface PatientSelectionListener {

    void openDashboard(Patient patient);
    void openMeasurements(Patient patient);
}
