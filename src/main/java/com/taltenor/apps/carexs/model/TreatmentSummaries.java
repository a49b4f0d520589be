/*
 * Builds a TreatmentSettings summary from a treatment plan, copying the therapeutic range and,
 * when present, the last update time and the medication name.
 */
package com.taltenor.apps.carexs.model;

import com.taltenor.apps.carexs.model.core.TreatmentSettings;
import com.taltenor.apps.carexs.model.json.anticoagulation.TreatmentPlan;

public class TreatmentSummaries {

    /**
     * Returns null when the plan or its therapeutic range is missing, so callers receive no
     * summary rather than one without a range.
     */
    public static TreatmentSettings buildSummary(TreatmentPlan item) {
        TreatmentSettings result = null;
        if (item != null && item.getTherapeuticRange() != null) {
            result = new TreatmentSettings();
            if (item.getLastUpdated() != null) result.setLastUpdateDateTime(item.getLastUpdated().getDateTime());
            result.setTherapeuticRange(item.getTherapeuticRange());
            if (item.getAnticoagulationTreatmentMedication() != null) result.setMedicationName(item.getAnticoagulationTreatmentMedication().getName());
        }
        return result;
    }
}
