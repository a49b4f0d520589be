/*
 * Renders the title for one period of a pager page: a single day as a weekday name plus a date,
 * and a longer period as a start-to-end range. The start date, interval type and span arrive
 * through the arguments, and onCreateView builds locale-aware Joda formatters before the first
 * updateTitle, so setDate only works once the view exists. A click anywhere on the view opens a
 * DatePickerDialog at the current date and hands the result to whatever listener setDateListener
 * supplied.
 */
package com.taltenor.apps.carexs.fragment.menu;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.fragment.menu.DaysPagerFragment.IntervalType;
import com.taltenor.apps.carexs.medicatie.R;

import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DayTitleFragment extends Fragment implements View.OnClickListener {

	/**
	 * These keys have the same package prefix and names as those in DaysPagerFragment, so both
	 * classes resolve to identical strings.
	 */
	public static final String START_DATE = DayTitleFragment.class.getPackage().getName() + ".START_DATE";
	public static final String INTERVAL_TYPE = DayTitleFragment.class.getPackage().getName() + ".INTERVAL_TYPE";
	public static final String INTERVAL_SPAN = DayTitleFragment.class.getPackage().getName() + ".INTERVAL_SPAN";

	private LocalDate date;
	private IntervalType intervalType = IntervalType.DAY;
	private int intervalSpan = 1;

	private TextView firstTitleView;
	private TextView secondTitleView;
	private DatePickerDialog.OnDateSetListener dateListener;

	private DateTimeFormatter dayNameFormatter;
	private DateTimeFormatter shortDateFormatter; // day and month
	private DateTimeFormatter longDateFormatter; // day, month and year
	private DateTimeFormatter dayNumberFormatter; // day of month only

	static DayTitleFragment newInstance(LocalDate initialDate, IntervalType intervalType, int intervalSpan) {
		Bundle args = new Bundle();
		args.putSerializable(START_DATE, initialDate);
		args.putSerializable(INTERVAL_TYPE, intervalType);
		args.putInt(INTERVAL_SPAN, intervalSpan);

		DayTitleFragment fragment = new DayTitleFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		date = (LocalDate) getArguments().getSerializable(START_DATE);
		intervalType = (IntervalType) getArguments().getSerializable(INTERVAL_TYPE);
		intervalSpan = getArguments().getInt(INTERVAL_SPAN, 1);

		// A null type or a span below 1 stops creation with an exception; a span of 0 would make
		// the end date fall before the start.
		if (intervalType == null || intervalSpan < 1) {
			throw new RuntimeException("Invalid interval parameters");
		}

		Locale locale = MainApplication.getInstance().getLocale();

		dayNameFormatter = DateTimeFormat.forPattern("EEEE").withLocale(locale);
		dayNumberFormatter = DateTimeFormat.forPattern("dd").withLocale(locale);
		shortDateFormatter = DateTimeFormat.forPattern("dd MMMM").withLocale(locale);
		longDateFormatter = DateTimeFormat.forPattern("dd MMMM yyyy").withLocale(locale);

		View view = inflater.inflate(R.layout.fragment_days_title, container, false);

		view.setOnClickListener(this);

		firstTitleView = (TextView) view.findViewById(R.id.titleFirstTextView);
		secondTitleView = (TextView) view.findViewById(R.id.titleSecondTextView);

		updateTitle();

		return view;
	}

	public void setDateListener(DatePickerDialog.OnDateSetListener dateListener) {
		this.dateListener = dateListener;
	}

	public void setDate(LocalDate date) {
		this.date = date;
		// Writing the date back into the arguments means a recreated view reads the latest date in
		// onCreateView, not the one given at creation.
		getArguments().putSerializable(START_DATE, date);

		updateTitle();
	}

	@Override
	public void onClick(View v) {
		// DatePickerDialog counts months from 0 while Joda counts from 1, hence the minus one;
		// DaysPagerFragment.onDateSet adds it back.
		new DatePickerDialog(v.getContext(), dateListener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth()).show();
	}

	private void updateTitle() {
		if (intervalType == IntervalType.DAY && intervalSpan == 1) {
			String dayName = dayNameFormatter.print(date);
			String dateLabel;
			// The year is left out only when the date falls in the current year by the device
			// clock.
			if (date.getYear() == new LocalDate().getYear()) {
				dateLabel = shortDateFormatter.print(date);
			} else {
				dateLabel = longDateFormatter.print(date);
			}

			firstTitleView.setText(String.format("%s, ", dayName));
			secondTitleView.setText(dateLabel);
		} else {
			// The end date is inclusive: a DAY span of 3 from the 10th ends on the 12th, a WEEK
			// span of 2 ends 13 days after the start, and a MONTH span of 1 from the 1st ends on
			// the last day of that month.
			LocalDate endDate;
			switch (intervalType) {
				case DAY:
					endDate = date.plusDays(intervalSpan - 1);
					break;
				case WEEK:
					endDate = date.plusWeeks(intervalSpan).minusDays(1);
					break;
				case MONTH:
				default:
					endDate = date.plusMonths(intervalSpan).minusDays(1);
					break;
			}

			firstTitleView.setText("");

			// When start and end share a month number, the start shows just its day; when they
			// share a year, the start drops its year; otherwise both ends are printed in full.
			if (date.monthOfYear().equals(endDate.monthOfYear())) {
				secondTitleView.setText(String.format("%s t/m %s", dayNumberFormatter.print(date), longDateFormatter.print(endDate)));
			} else if (date.year().equals(endDate.year())) {
				secondTitleView.setText(String.format("%s t/m %s", shortDateFormatter.print(date), longDateFormatter.print(endDate)));
			} else {
				secondTitleView.setText(String.format("%s t/m %s", longDateFormatter.print(date), longDateFormatter.print(endDate)));
			}
		}
	}
}
