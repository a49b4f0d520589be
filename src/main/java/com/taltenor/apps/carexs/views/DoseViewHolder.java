/*
 * Binds one medication entry to a dose row: the shared MedicationFormatter first sets the risk
 * icon and then styles the dose text, both in the ADMINISTRATION view mode.
 */
package com.taltenor.apps.carexs.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationView;

public class DoseViewHolder extends RecyclerView.ViewHolder {
    private final TextView doseValueText;
    private final ImageView riskIcon;

    public DoseViewHolder(View itemView) {
        super(itemView);

        doseValueText = (TextView) itemView.findViewById(R.id.medicationDoseValue);
        riskIcon = (ImageView) itemView.findViewById(R.id.medicationRiskIcon);
    }

    /**
     * Returns the float that applyDoseStyle reports for this entry unchanged, so the caller gets
     * it from the same call that binds the row.
     */
    public float bindDose(MedicationEntry entry) {
        MedicationFormatter.getInstance().updateRiskIcon(entry, MedicationView.ADMINISTRATION, riskIcon);
        return MedicationFormatter.getInstance().applyDoseStyle(entry, MedicationView.ADMINISTRATION, doseValueText);
    }
}
