/*
 * Shows a hospital admission notice. The constructor sets the fixed title and finds each view.
 * bind writes the formatted interval and the reason, then shows specialism, hospital and remarks,
 * each as a title-and-value pair, only when the value is non-null. Each pair's visibility is set
 * on every bind, so a reused holder hides rows the new notice lacks.
 */
package com.taltenor.apps.carexs.notice.view;

import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2HospitalAdmission;

public class HospitalAdmissionViewHolder {

    private final TextView intervalText;
    private final TextView specialismText;
    private final TextView specialismTitleText;
    private final TextView hospitalText;
    private final TextView hospitalTitleText;
    private final TextView reasonText;
    private final TextView remarksText;
    private final TextView remarksTitleText;

    public HospitalAdmissionViewHolder(View baseView) {

        TextView titleText = (TextView) baseView.findViewById(R.id.tn_title);
        titleText.setText(MedicationFormatter.getInstance().noticeTypeLabel(NoticeV2.Type.HOSPITAL_ADMISSION));

        intervalText = (TextView) baseView.findViewById(R.id.tn_interval);
        specialismTitleText = (TextView) baseView.findViewById(R.id.tn_specialism_title);
        specialismText = (TextView) baseView.findViewById(R.id.tn_specialism);
        hospitalTitleText = (TextView) baseView.findViewById(R.id.tn_hospital_title);
        hospitalText = (TextView) baseView.findViewById(R.id.tn_hospital);
        reasonText = (TextView) baseView.findViewById(R.id.tn_reason);
        remarksTitleText = (TextView) baseView.findViewById(R.id.tn_remarks_title);
        remarksText = (TextView) baseView.findViewById(R.id.tn_remarks);

    }


    public void bind(NoticeV2HospitalAdmission hospitalAdmission) {
        intervalText.setText(MedicationFormatter.getInstance().formatInterval(hospitalAdmission.getInterval()));

        // The label and the value are toggled by the same null test, so a heading never shows
        // without its value. The value text is written only when non-null, so the hidden view
        // keeps any older text.
        specialismTitleText.setVisibility(hospitalAdmission.getSpecialism()!=null?View.VISIBLE:View.GONE);
        specialismText.setVisibility(hospitalAdmission.getSpecialism()!=null?View.VISIBLE:View.GONE);
        if (hospitalAdmission.getSpecialism()!=null) {
            specialismText.setText(hospitalAdmission.getSpecialism());
        }
        hospitalTitleText.setVisibility(hospitalAdmission.getHospital()!=null?View.VISIBLE:View.GONE);
        hospitalText.setVisibility(hospitalAdmission.getHospital()!=null?View.VISIBLE:View.GONE);
        if (hospitalAdmission.getHospital()!=null) {
            hospitalText.setText(hospitalAdmission.getHospital());
        }
        // The reason has no title view to hide and is written on every bind with no null check.
        reasonText.setText(hospitalAdmission.getReason());
        // Remarks follow the same pair rule: a null remarks value hides both the heading and the
        // text.
        remarksTitleText.setVisibility(hospitalAdmission.getRemarks()!=null?View.VISIBLE:View.GONE);
        remarksText.setVisibility(hospitalAdmission.getRemarks()==null?View.GONE:View.VISIBLE);
        if (hospitalAdmission.getRemarks()!=null) {
            remarksText.setText(hospitalAdmission.getRemarks());
        }

    }
}
