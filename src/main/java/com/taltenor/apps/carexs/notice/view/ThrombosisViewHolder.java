/*
 * Shows a thrombosis notice. The constructor sets the fixed title and finds the views. bind writes
 * the formatted interval, the location name with an optional free-text other location, and
 * optional remarks. Each optional row's visibility is set on every bind, so a reused holder hides
 * rows the new notice lacks.
 */
package com.taltenor.apps.carexs.notice.view;

import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Thrombosis;

public class ThrombosisViewHolder {

    private final TextView intervalText;
    private final TextView locationText;
    private final TextView otherLocationText;
    private final TextView otherLocationTitleText;
    private final TextView remarksText;
    private final TextView remarksTitleText;

    public ThrombosisViewHolder(View baseView) {
        TextView title = (TextView) baseView.findViewById(R.id.tn_title);
        title.setText(MedicationFormatter.getInstance().noticeTypeLabel(NoticeV2.Type.THROMBOSIS));

        intervalText = (TextView) baseView.findViewById(R.id.tn_interval);
        locationText = (TextView) baseView.findViewById(R.id.tn_location);
        otherLocationTitleText = (TextView) baseView.findViewById(R.id.tn_other_location_title);
        otherLocationText = (TextView) baseView.findViewById(R.id.tn_other_location);
        remarksTitleText = (TextView) baseView.findViewById(R.id.tn_remarks_title);
        remarksText = (TextView) baseView.findViewById(R.id.tn_remarks);
    }

    public void bind(NoticeV2Thrombosis thrombosis) {
        intervalText.setText(MedicationFormatter.getInstance().formatInterval(thrombosis.getInterval()));
        // A null location shows "?" and hides the other-location pair, since there is nothing to
        // read it from.
        if (thrombosis.getLocation() == null) {
            locationText.setText("?");
            otherLocationTitleText.setVisibility(View.GONE);
            otherLocationText.setVisibility(View.GONE);
        } else {
            // With a location present, the name comes from its type. The other-location heading
            // and text appear only when getOtherLocation is non-null, whatever the type.
            locationText.setText(MedicationFormatter.getInstance().thrombosisLocationName(thrombosis.getLocation().getType()));
            otherLocationTitleText.setVisibility(thrombosis.getLocation().getOtherLocation()!=null?View.VISIBLE:View.GONE);
            otherLocationText.setVisibility(thrombosis.getLocation().getOtherLocation()!=null?View.VISIBLE:View.GONE);
            if (thrombosis.getLocation().getOtherLocation()!=null) {
                otherLocationText.setText(thrombosis.getLocation().getOtherLocation());
            }
        }
        // The remarks heading and text share one null test, and the text is written only when
        // non-null.
        remarksTitleText.setVisibility(thrombosis.getRemarks()!=null?View.VISIBLE:View.GONE);
        remarksText.setVisibility(thrombosis.getRemarks()==null?View.GONE:View.VISIBLE);

        if (thrombosis.getRemarks()!=null) {
            remarksText.setText(thrombosis.getRemarks());
        }
    }
}
