/*
 * Shows a planned vacation notice. The constructor sets the fixed title and finds the views, and
 * bind writes the formatted interval, the country's display name and the language name.
 */
package com.taltenor.apps.carexs.notice.view;

import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;

public class PlannedVacationViewHolder {

    private final TextView intervalText;
    private final TextView countryText;
    private final TextView languageText;

    public PlannedVacationViewHolder(View baseView) {

        TextView titleText = (TextView) baseView.findViewById(R.id.tn_title);
        titleText.setText(MedicationFormatter.getInstance().noticeTypeLabel(NoticeV2.Type.PLANNED_VACATION));

        intervalText = (TextView) baseView.findViewById(R.id.tn_interval);
        countryText = (TextView) baseView.findViewById(R.id.tn_country);
        languageText = (TextView) baseView.findViewById(R.id.tn_language);

    }


    public void bind(NoticeV2PlannedVacation plannedVacation) {
        intervalText.setText(MedicationFormatter.getInstance().formatInterval(plannedVacation.getInterval()));
        // The country and language rows are never hidden; a missing value shows as "?" instead.
        countryText.setText(plannedVacation.getCountry()!=null?plannedVacation.getCountry().getDisplayName():"?");
        // The language is resolved from its code by MedicationFormatter.languageName, not taken
        // from text on the language object.
        if (plannedVacation.getLanguage()!=null) {
            languageText.setText(MedicationFormatter.getInstance().languageName(plannedVacation.getLanguage().getCode()));
        } else {
            languageText.setText("?");
        }
    }
}
