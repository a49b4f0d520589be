/*
 * Shows a complication notice. The constructor sets the fixed title and finds the views, and bind
 * shows or hides the fever, diarrhea and vomiting checkboxes, formats the interval and shows the
 * free-text other complaint only when it is present.
 */
package com.taltenor.apps.carexs.notice.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Complication;

public class ComplicationNoticeViewHolder {

    private final TextView intervalText;
    private final CheckBox feverCheckBox;
    private final CheckBox diarrheaCheckBox;
    private final CheckBox vomitingCheckBox;
    private final TextView otherTitleText;
    private final TextView otherText;

    public ComplicationNoticeViewHolder(View baseView) {

        TextView titleText = (TextView) baseView.findViewById(R.id.tn_title);
        titleText.setText(MedicationFormatter.getInstance().noticeTypeLabel(NoticeV2.Type.COMPLICATION));

        intervalText = (TextView) baseView.findViewById(R.id.tn_interval);
        feverCheckBox = (CheckBox) baseView.findViewById(R.id.tn_fever);
        diarrheaCheckBox = (CheckBox) baseView.findViewById(R.id.tn_diarrhea);
        vomitingCheckBox = (CheckBox) baseView.findViewById(R.id.tn_vomiting);
        otherTitleText = (TextView) baseView.findViewById(R.id.tn_other_title);
        otherText = (TextView) baseView.findViewById(R.id.tn_other);

    }


    /**
     * The symptom checkboxes only change visibility, so their checked state comes from the layout.
     * A false flag hides its checkbox entirely.
     */
    public void bind(NoticeV2Complication complication) {
        feverCheckBox.setVisibility(complication.hasFever()?View.VISIBLE:View.GONE);
        diarrheaCheckBox.setVisibility(complication.hasDiarrhea()?View.VISIBLE:View.GONE);
        vomitingCheckBox.setVisibility(complication.isVomiting()?View.VISIBLE:View.GONE);
        intervalText.setText(MedicationFormatter.getInstance().formatInterval(complication.getInterval()));

        // The title and text of the other complaint are shown or hidden together. The text is
        // written only when non-null, so a hidden view can keep text from an earlier bind.
        otherTitleText.setVisibility(complication.getOther()!=null?View.VISIBLE:View.GONE);
        otherText.setVisibility(complication.getOther()==null?View.GONE:View.VISIBLE);

        if (complication.getOther()!=null) {
            otherText.setText(complication.getOther());
        }

    }
}
