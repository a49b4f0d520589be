/*
 * Shows a medical procedure notice. The constructor sets the fixed title and finds the views. bind
 * formats the date, resolves the performer name through MedicationFormatter, copies the procedure
 * text and shows the instructions pair only when instructions exist.
 */
package com.taltenor.apps.carexs.notice.view;

import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicalProcedure;

public class MedicalProcedureViewHolder {

    private final TextView dateText;
    private final TextView performerText;
    private final TextView procedureText;
    private final TextView instructionsText;
    private final TextView instructionsTitleText;

    public MedicalProcedureViewHolder(View baseView) {

        TextView titleText = (TextView) baseView.findViewById(R.id.tn_title);
        titleText.setText(MedicationFormatter.getInstance().noticeTypeLabel(NoticeV2.Type.MEDICAL_PROCEDURE));

        dateText = (TextView) baseView.findViewById(R.id.tn_date);
        performerText = (TextView) baseView.findViewById(R.id.tn_performer);
        procedureText = (TextView) baseView.findViewById(R.id.tn_procedure);
        instructionsTitleText = (TextView) baseView.findViewById(R.id.tn_instructions_title);
        instructionsText = (TextView) baseView.findViewById(R.id.tn_instructions);

    }


    /**
     * The date and performer go through the shared MedicationFormatter singleton, so that
     * formatter decides their display text.
     */
    public void bind(NoticeV2MedicalProcedure medicalProcedure) {
        dateText.setText(MedicationFormatter.getInstance().formatDate(medicalProcedure.getDate()));
        performerText.setText(MedicationFormatter.getInstance().performerName(medicalProcedure.getPerformer()));
        procedureText.setText(medicalProcedure.getProcedure());
        // The instructions heading and text share one null test. The text is written only when
        // non-null, so the hidden view may still hold text from an earlier bind.
        instructionsTitleText.setVisibility(medicalProcedure.getInstructions()!=null?View.VISIBLE:View.GONE);
        instructionsText.setVisibility(medicalProcedure.getInstructions()==null?View.GONE:View.VISIBLE);
        if (medicalProcedure.getInstructions()!=null) {
            instructionsText.setText(medicalProcedure.getInstructions());
        }
    }

}
