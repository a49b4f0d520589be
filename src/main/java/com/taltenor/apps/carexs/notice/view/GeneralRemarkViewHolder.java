/*
 * Shows a general remark notice: the fixed title is set once at construction, and bind copies the
 * remark into its single text view.
 */
package com.taltenor.apps.carexs.notice.view;

import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2GeneralRemark;

public class GeneralRemarkViewHolder {

    private final TextView remarkText;

    public GeneralRemarkViewHolder(View baseView) {

        TextView titleText = (TextView) baseView.findViewById(R.id.tn_title);
        titleText.setText(MedicationFormatter.getInstance().noticeTypeLabel(NoticeV2.Type.GENERAL_REMARK));

        remarkText = (TextView) baseView.findViewById(R.id.tn_remark);

    }


    /**
     * The remark goes straight to setText, with no null check and no "?" placeholder.
     */
    public void bind(NoticeV2GeneralRemark noticeRemark) {
       remarkText.setText(noticeRemark.getRemark());
    }
}
