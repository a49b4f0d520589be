/*
 * Shows one Deviation's date and amount as read-only text in a list row. setDeviation formats the
 * date through MedicationFormatter and the amount through a locale NumberFormat, using the same
 * two-decimal rule as the edit view.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2DeviationInMedicationUse;

import java.text.NumberFormat;

/*
 * List item view showing an existing Deviation record
 */
public class DeviationListItemView extends LinearLayout {

    private TextView dateView;
    private TextView amountView;

    public DeviationListItemView(Context androidContext) {
        super(androidContext);
        init(androidContext);
    }

    private void init(Context androidContext) {
        inflate(androidContext, R.layout.list_item_tn_v2_deviation, this);
        dateView = (TextView) findViewById(R.id.tn_deviation_date);
        amountView = (TextView) findViewById(R.id.tn_deviation_amount);
    }

    /*
     * set the Deviation data for this view
     */
    public void setDeviation(NoticeV2DeviationInMedicationUse.Deviation deviation) {
        // The date is formatted with no null check, unlike in the edit view.
        dateView.setText(MedicationFormatter.getInstance().formatDate(deviation.getDate()));

        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(0);
        // Unlike the edit view, the amount is formatted whatever its sign, so a stored -1 would be
        // shown as -1.
        amountView.setText(numberFormat.format(deviation.getAmount()));
    }
}
