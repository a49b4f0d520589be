/*
 * Shows a medication change notice. The fixed title is set at construction, and bind writes the
 * formatted interval and the medication name and shows the remarks heading and text only when
 * remarks are present.
 */
package com.taltenor.apps.carexs.notice.view;

import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicationChange;

public class MedicationChangeViewHolder {

    private final TextView intervalText;
    private final TextView medicationNameText;
    private final TextView remarksText;
    private final TextView remarksTitleText;

    public MedicationChangeViewHolder(View baseView) {

        TextView titleText = (TextView) baseView.findViewById(R.id.tn_title);
        titleText.setText(MedicationFormatter.getInstance().noticeTypeLabel(NoticeV2.Type.MEDICATION_CHANGE));

        intervalText = (TextView) baseView.findViewById(R.id.tn_interval);
        medicationNameText = (TextView) baseView.findViewById(R.id.tn_medication_name);
        remarksTitleText = (TextView) baseView.findViewById(R.id.tn_remarks_title);
        remarksText = (TextView) baseView.findViewById(R.id.tn_remarks);

    }


    /**
     * The medication name goes to setText unchecked, while the interval passes through
     * MedicationFormatter.formatInterval.
     */
    public void bind(NoticeV2MedicationChange medicationChange) {
        intervalText.setText(MedicationFormatter.getInstance().formatInterval(medicationChange.getInterval()));
        medicationNameText.setText(medicationChange.getMedicationName());
        // The remarks heading and text are shown or hidden together on each bind. The remarks text
        // is set only when non-null, so a hidden view may keep older text.
        remarksTitleText.setVisibility(medicationChange.getRemarks()!=null?View.VISIBLE:View.GONE);
        remarksText.setVisibility(medicationChange.getRemarks()==null?View.GONE:View.VISIBLE);

        if (medicationChange.getRemarks()!=null) {
            remarksText.setText(medicationChange.getRemarks());
        }
    }
}
