/*
 * Shows a month header: the full month name in the view's locale, and the year as a plain number.
 */
package com.taltenor.apps.carexs.adapters2;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MonthHeaderViewHolder extends RecyclerView.ViewHolder {

	private final TextView monthTextView;
	private final TextView yearTextView;
	private DateTimeFormatter formatter;

	public MonthHeaderViewHolder(View itemView) {
		super(itemView);

		monthTextView = (TextView) itemView.findViewById(R.id.monthTextView);
		yearTextView = (TextView) itemView.findViewById(R.id.yearTextView);
		// The pattern prints the full month name. The locale is read once, when the holder is
		// built, so later locale changes are not picked up by this holder.
		formatter = DateTimeFormat.forPattern("MMMM").withLocale(itemView.getResources().getConfiguration().locale);
	}

	/**
	 * Lint is silenced because the year is formatted with the default locale.
	 */
	@SuppressLint("DefaultLocale")
	public void bind(LocalDate month) {
		monthTextView.setText(formatter.print(month));
		yearTextView.setText(String.format("%d", month.getYear()));
	}
}
