/*
 * Fills one day row of an anticoagulation overview. It shows the day of the month, a summary of
 * that day's INR lab values, a count of treatment notices and a separator line. The INR view is
 * coloured against an optional TherapeuticRange. Every branch that shows the INR view sets its
 * text, colour and icon, so a recycled row carries nothing over from the previous day.
 */
package com.taltenor.apps.carexs.adapters2;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;

import java.util.Locale;

public class TreatmentViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Read once when the holder is built, and used for both the day number and the INR value.
	 */
	private final Locale locale = MainApplication.getInstance().getLocale();
	private final TextView dayTextView;
	private final TextView inrTextView;
	private final TextView noticesTextView;
	private final View separatorView;

	public TreatmentViewHolder(View itemView) {
		super(itemView);

		dayTextView = (TextView) itemView.findViewById(R.id.treatmentDayTextView);
		dayTextView.setBackground(AppCompatResources.getDrawable(dayTextView.getContext(), R.drawable.icon_treatment_calendar_big));

		inrTextView = (TextView) itemView.findViewById(R.id.treatmentInrTextView);

		noticesTextView = (TextView) itemView.findViewById(R.id.treatmentNoticesTextView);
		noticesTextView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(noticesTextView.getContext(), R.drawable.icon_measurements_notice_small), null, null, null);

		separatorView = itemView.findViewById(R.id.lineSeparatorView);
	}

	public void bind(DailyInrRecord record, TherapeuticRange therapeuticRange) {
		dayTextView.setText(String.format(locale, "%d", record.getDay().getDayOfMonth()));

		// With no lab values the INR view is hidden, and its old text is left in place.
		inrTextView.setVisibility(record.getInrLabValues().size() > 0 ? View.VISIBLE : View.GONE);
		if (record.getInrLabValues().size() > 0) {
			if (record.getInrLabValues().size() == 1) {
				// A single value is shown directly; two or more fall through to a count.
				final INRLabValue reading = (INRLabValue)record.getInrLabValues().get(0);
				if (!reading.isVenousPunctureWithoutINR()) {
					// Printed with one decimal, so 2.45 may appear as 2.5, while the range check
					// below uses the unrounded value.
					final float value = reading.getTrustedMeasurementINR();
					inrTextView.setText(String.format(locale, "%.1f", value));
					if (therapeuticRange != null) {
						// The bounds are inclusive: with a range of 2.0 to 3.0, a value of 3.0
						// counts as in range and 3.4 as out of range.
						if (value < therapeuticRange.getLow() || value > therapeuticRange.getHigh()) {
							inrTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorNotOK));
							Drawable icon = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.icon_measurements_droplet_not_ok);
							inrTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
						} else {
							inrTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorOK));
							Drawable icon = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.icon_measurements_droplet_ok);
							inrTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
						}
					} else {
						inrTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorMeasurementsPrimary));
						Drawable icon = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.icon_measurements_droplet_default);
						inrTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
					}
				} else {
					// A venous puncture without an INR has no number to show, so a fixed label
					// replaces the value.
					inrTextView.setText(R.string.venous_puncture);
					inrTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorMeasurementsPrimary));
					Drawable icon = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.icon_measurements_droplet_default);
					inrTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				}
			} else {
				// For example, 3 values give the plural string for 3 with the count inserted, in
				// the primary colour and with the multi-droplet icon.
				inrTextView.setText(itemView.getResources().getQuantityString(R.plurals.treatment_measurements_count, record.getInrLabValues().size(), record.getInrLabValues().size()));
				inrTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimary));
				Drawable icon = AppCompatResources.getDrawable(itemView.getContext(), R.drawable.icon_measurements_droplets);
				inrTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			}
		}
		noticesTextView.setVisibility(record.getTreatmentNotices().size() > 0 ? View.VISIBLE : View.GONE);
		if (record.getTreatmentNotices().size() > 0) {
			// The notice count selects the plural form and is also the format argument.
			noticesTextView.setText(itemView.getResources().getQuantityString(R.plurals.treatment_notice_count, record.getTreatmentNotices().size(), record.getTreatmentNotices().size()));
		}

		if (separatorView != null) {
			// The separator shows only when both the INR view and the notices view are visible; it
			// may be absent from the layout.
			separatorView.setVisibility(record.getInrLabValues().size() > 0 && record.getTreatmentNotices().size() > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
