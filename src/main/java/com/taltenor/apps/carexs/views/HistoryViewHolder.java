/*
 * Shows one administration history record as a row: a dose badge whose background and risk icon
 * depend on the record's action, plus the time, the date and a detail line. Views and the two
 * locale-bound date formatters are looked up and built once per holder in the constructor, and
 * bind fills them for each record. Text for the dose and the detail line comes from the shared
 * MedicationFormatter.
 */
package com.taltenor.apps.carexs.views;

import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.AdministrationRecord;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    private final TextView doseValueText;
    private final ImageView riskIcon;
    private final TextView timeText;
    private final TextView dateText;
    private final TextView detailText;
    private final DateTimeFormatter timeFormatter;
    private final DateTimeFormatter dateFormatter;

    public HistoryViewHolder(View itemView) {
        super(itemView);

        doseValueText = (TextView) itemView.findViewById(R.id.medicationDoseValue);
        // Opaque white (ARGB 0xffffffff) is set once here, and bind never changes it.
        doseValueText.setTextColor(0xffffffff);

        riskIcon = (ImageView) itemView.findViewById(R.id.medicationRiskIcon);
        // The risk icon always shows the checkmark drawable; bind only toggles whether it is
        // visible.
        riskIcon.setImageResource(R.drawable.medication_risk_checkmark);
        timeText = (TextView) itemView.findViewById(R.id.historyTime);
        dateText = (TextView) itemView.findViewById(R.id.historyDate);
        detailText = (TextView) itemView.findViewById(R.id.historyDetail);
        // Both formatters use the application locale, so month names follow it; the time pattern
        // is 24-hour, e.g. 14:30, and the date pattern gives a two-digit day, a short month name
        // and a four-digit year.
        timeFormatter =
                DateTimeFormat.forPattern("HH:mm")
                        .withLocale(MainApplication.getInstance().getLocale());
        dateFormatter =
                DateTimeFormat.forPattern("dd MMM yyyy")
                        .withLocale(MainApplication.getInstance().getLocale());
    }

    public void bind(AdministrationRecord record) {
        // Every branch sets both the background and the icon visibility, because a recycled holder
        // would otherwise keep the previous record's state. The icon is visible only for
        // REQUEST_VERIFICATION, VERIFY_OFFLINE and DELETE_VERIFICATION.
        switch (record.getAction()) {
            case ADMINISTRATE:
                doseValueText.setBackground(
                        AppCompatResources.getDrawable(doseValueText.getContext(), R.drawable.medication_administration_filled));
                riskIcon.setVisibility(View.INVISIBLE);
                break;
            case DELETE_ADMINISTRATION_REGISTRATION:
                doseValueText.setBackground(
                        AppCompatResources.getDrawable(doseValueText.getContext(), R.drawable.medication_change_filled));
                riskIcon.setVisibility(View.INVISIBLE);
                break;
            case PREPARE:
                doseValueText.setBackground(
                        AppCompatResources.getDrawable(
                                doseValueText.getContext(),
                                R.drawable.medication_preparation_filled));
                riskIcon.setVisibility(View.INVISIBLE);
                break;
            case DELETE_PREPARE:
                doseValueText.setBackground(
                        AppCompatResources.getDrawable(
                                doseValueText.getContext(),
                                R.drawable.medication_preparation_deleted));
                riskIcon.setVisibility(View.INVISIBLE);
                break;
            case REQUEST_VERIFICATION:
            case VERIFY_OFFLINE:
                doseValueText.setBackground(
                        AppCompatResources.getDrawable(
                                doseValueText.getContext(),
                                R.drawable.medication_verification_edit));
                riskIcon.setVisibility(View.VISIBLE);
                break;
            case DELETE_VERIFICATION:
                doseValueText.setBackground(
                        AppCompatResources.getDrawable(doseValueText.getContext(), R.drawable.medication_change_filled));
                riskIcon.setVisibility(View.VISIBLE);
                break;
            // Any action not listed above gets the empty administration background and a hidden
            // icon.
            default:
                doseValueText.setBackground(
                        AppCompatResources.getDrawable(
                                doseValueText.getContext(),
                                R.drawable.medication_administration_empty));
                riskIcon.setVisibility(View.INVISIBLE);
                break;
        }

        MedicationFormatter.getInstance().setDoseText(record.getDose(), doseValueText);
        // Time and date come from the same timestamp and are split over two views.
        timeText.setText(timeFormatter.print(record.getDateTimestamp()));
        dateText.setText(dateFormatter.print(record.getDateTimestamp()));
        detailText.setText(MedicationFormatter.getInstance().historyEntryText(record));
    }
}
