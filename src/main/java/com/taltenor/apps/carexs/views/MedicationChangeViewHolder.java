/*
 * Shows one medication change as a row: a day-of-month badge, the month and year on two lines, the
 * medication name and a label for the change type. Colors and the month-year formatter are
 * resolved once per holder in the constructor. bind picks the badge background, the month-year
 * color and the label from the change type, then fills in the date and the name.
 */
package com.taltenor.apps.carexs.views;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MedicationChange;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MedicationChangeViewHolder extends RecyclerView.ViewHolder {
    private final TextView dayText;
    private final TextView monthYearText;
    private final TextView nameText;
    private final TextView typeText;

    private final int primaryColor;
    private final int changeColor;
    private final int dosageColor;

    private final DateTimeFormatter monthYearFormatter;

    public MedicationChangeViewHolder(View itemView) {
        super(itemView);

        dayText = (TextView) itemView.findViewById(R.id.medicationChangeDay);
        monthYearText = (TextView) itemView.findViewById(R.id.medicationChangeMonthYear);
        nameText = (TextView) itemView.findViewById(R.id.medicationChangeName);
        typeText = (TextView) itemView.findViewById(R.id.medicationChangeType);

        // Resolved against the item view's context, so each int is a ready ARGB color for
        // setTextColor in bind.
        primaryColor = ContextCompat.getColor(itemView.getContext(), R.color.colorMedicationPrimary);
        changeColor = ContextCompat.getColor(itemView.getContext(), R.color.colorMedicationChangePrimary);
        dosageColor = ContextCompat.getColor(itemView.getContext(), R.color.colorMedicationChangeDosage);

        // The newline puts the short month name on one line and the four-digit year below it,
        // following the application locale.
        monthYearFormatter = DateTimeFormat.forPattern("MMM\nyyyy")
                .withLocale(MainApplication.getInstance().getLocale());
    }

    public void bind(MedicationChange medicationChange) {
        // Only the three listed change types set styling; start, stop and dosage each get their
        // own background, color and label.
        switch (medicationChange.getChangeType()) {
            case MEDICATION_CHANGE_START:
                dayText.setBackgroundResource(R.drawable.medication_administration_filled);
                monthYearText.setTextColor(primaryColor);
                typeText.setText(R.string.medication_change_starts);
                break;
            case MEDICATION_CHANGE_STOP:
                dayText.setBackgroundResource(R.drawable.medication_change_filled);
                monthYearText.setTextColor(changeColor);
                typeText.setText(R.string.medication_change_stops);
                break;
            case MEDICATION_CHANGE_DOSAGE:
                dayText.setBackgroundResource(R.drawable.medication_change_dosage_filled);
                monthYearText.setTextColor(dosageColor);
                typeText.setText(R.string.medication_change_dosage_change);
                break;
        }

        // The day of month is shown unpadded, e.g. the 7th gives "7".
        dayText.setText("" + medicationChange.getEffectiveDate().getDayOfMonth());
        monthYearText.setText(monthYearFormatter.print(medicationChange.getEffectiveDate()));
        nameText.setText(medicationChange.getName());
    }
}
