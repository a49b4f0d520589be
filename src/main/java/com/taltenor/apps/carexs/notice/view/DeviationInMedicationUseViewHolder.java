/*
 * Lists the deviations in medication use of one notice, building one DeviationListItemView per
 * deviation inside the tn_container group on each call to bind.
 */
package com.taltenor.apps.carexs.notice.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2DeviationInMedicationUse;
import com.taltenor.apps.carexs.views.DeviationListItemView;

public class DeviationInMedicationUseViewHolder {

    private final TextView titleText;
    private final ViewGroup container;

    public DeviationInMedicationUseViewHolder(View baseView) {

        titleText = (TextView) baseView.findViewById(R.id.tn_title);
        container = (ViewGroup) baseView.findViewById(R.id.tn_container);
    }

    /**
     * Here the title is set on each bind, not once in the constructor.
     */
    public void bind(NoticeV2DeviationInMedicationUse noticeDeviation) {
        titleText.setText(MedicationFormatter.getInstance().noticeTypeLabel(NoticeV2.Type.DEVIATION_IN_MEDICATION_USE));

        // Clearing first keeps repeated binds from stacking rows. A null or empty deviations array
        // leaves the container empty, and rows are added in array order.
        container.removeAllViews();
        if (noticeDeviation.getDeviations()!=null && noticeDeviation.getDeviations().length>0) {
            for (NoticeV2DeviationInMedicationUse.Deviation deviation : noticeDeviation.getDeviations()) {
                DeviationListItemView v = new DeviationListItemView(container.getContext());
                v.setDeviation(deviation);
                container.addView(v);
            }
        }

    }
}
