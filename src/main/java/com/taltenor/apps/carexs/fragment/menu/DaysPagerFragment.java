/*
 * Lets the user step through days, weeks or months with a three-page pager whose middle page is
 * the selected period and whose outer pages hold the periods before and after it. Swipes and the
 * previous and next buttons move to an outer page. Once scrolling stops, selectedDate shifts by
 * one interval, all three DayTitleFragments get new dates and the pager jumps back to the middle,
 * which gives endless paging. A date picked in the middle title's dialog is snapped to the start
 * of its week or month, reported to the DateChangeListener and pushed to the pages.
 */
package com.taltenor.apps.carexs.fragment.menu;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.views.CustomViewPager;

import org.joda.time.LocalDate;

public class DaysPagerFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

	public static final String START_DATE = DaysPagerFragment.class.getPackage().getName() + ".START_DATE";
	public static final String INTERVAL_TYPE = DaysPagerFragment.class.getPackage().getName() + ".INTERVAL_TYPE";
	public static final String INTERVAL_SPAN = DaysPagerFragment.class.getPackage().getName() + ".INTERVAL_SPAN";

	private LocalDate selectedDate;
	private IntervalType intervalType = IntervalType.DAY;
	private int intervalSpan = 1;
	private CustomViewPager pager;
	private DayTitleFragment[] dayFragments;
	private DateChangeListener dateChangeListener;

	public static DaysPagerFragment newInstance(LocalDate initialDate) {
		return newInstance(initialDate, IntervalType.DAY, 1);
	}

	public static DaysPagerFragment newInstance(LocalDate initialDate, IntervalType intervalType) {
		return newInstance(initialDate, intervalType, 1);
	}

	public static DaysPagerFragment newInstance(LocalDate initialDate, IntervalType intervalType, int intervalSpan) {
		Bundle args = new Bundle();
		args.putSerializable(START_DATE, initialDate);
		args.putSerializable(INTERVAL_TYPE, intervalType);
		args.putInt(INTERVAL_SPAN, intervalSpan);

		DaysPagerFragment fragment = new DaysPagerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		selectedDate = (LocalDate) getArguments().getSerializable(START_DATE);
		intervalType = (IntervalType) getArguments().getSerializable(INTERVAL_TYPE);
		intervalSpan = getArguments().getInt(INTERVAL_SPAN, 1);
		if (intervalType == null || intervalSpan < 1) {
			throw new RuntimeException("Invalid interval parameters");
		}

		View view = inflater.inflate(R.layout.fragment_days_pick_slider, container, false);

		// There are exactly three pages: 0 is the previous period, 1 the selected one and 2 the
		// next, and every index below relies on this layout.
		dayFragments = new DayTitleFragment[3];
		dayFragments[0] = DayTitleFragment.newInstance(getPreviousDate(), intervalType, intervalSpan);
		dayFragments[1] = DayTitleFragment.newInstance(selectedDate, intervalType, intervalSpan);
		dayFragments[2] = DayTitleFragment.newInstance(getNextDate(), intervalType, intervalSpan);

		// Only the middle page opens the date picker for this fragment; instantiateItem sets the
		// listener again on a restored middle page.
		dayFragments[1].setDateListener(this);

		pager = (CustomViewPager) view.findViewById(R.id.daysViewPager);
		pager.setAdapter(new DayPagerAdapter(getChildFragmentManager()));
		pager.setCurrentItem(1);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Only landing on the middle page reports a change; selectedDate is shifted before
				// the jump back to page 1 below, so that selection carries the new date.
				if (position == 1 && dateChangeListener != null) {
					dateChangeListener.onDateChanged(selectedDate);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// 0: scrolling has stopped, recenter the pager on the middle page
				if (state == 0) {
					// For WEEK with span 1, settling on page 2 moves selectedDate one week on. The
					// pages become the old middle week, the new week and the week after, and the
					// jump to page 1 without animation hides the swap.
					if (pager.getCurrentItem() == 0) {
						selectedDate = getPreviousDate();
					} else if (pager.getCurrentItem() == 2) {
						selectedDate = getNextDate();
					} else {
						return;
					}
					dayFragments[0].setDate(getPreviousDate());
					dayFragments[1].setDate(selectedDate);
					dayFragments[2].setDate(getNextDate());
					pager.setCurrentItem(1, false);
				}
			}
		});

		ImageButton previousButton = (ImageButton) view.findViewById(R.id.previousButton);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to an outer page with a normal page change, so the settle handler above
				// shifts the date exactly as it does for a swipe.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
			}
		});

		ImageButton nextButton = (ImageButton) view.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
			}
		});

		return view;
	}

	public void setDateChangeListener(DateChangeListener dateChangeListener) {
		this.dateChangeListener = dateChangeListener;
	}

	public void setPagerEnabled(boolean enabled) {
		// Nothing happens before onCreateView or after the view is gone.
		if (getView() != null) {
			KeyboardUtils.setEnabledRecursive((ViewGroup) getView(), enabled);
			pager.setEnabled(enabled);
		}
	}

	public enum IntervalType {
		DAY,
		WEEK,
		MONTH
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// The picker month is 0-based and Joda's is 1-based. For WEEK the date moves to the Monday
		// of its ISO week and for MONTH to the 1st, so every selected period starts on a boundary;
		// DAY keeps the picked day.
		selectedDate = new LocalDate(year, month + 1, day);
		if (intervalType == IntervalType.WEEK) {
			selectedDate = selectedDate.withDayOfWeek(1);
		} else if (intervalType == IntervalType.MONTH) {
			selectedDate = selectedDate.withDayOfMonth(1);
		}

		if (dateChangeListener != null) {
			dateChangeListener.onDateChanged(selectedDate);
		}

		// The listener hears the new date before the titles change, and the pager stays on its
		// current page.
		updatePages();
	}

	public interface DateChangeListener {
		void onDateChanged(LocalDate selectedDate);
	}

	private void updatePages() {
		dayFragments[0].setDate(getPreviousDate());
		dayFragments[1].setDate(selectedDate);
		dayFragments[2].setDate(getNextDate());
	}

	/**
	 * Steps by the full span, so with DAY and span 7 the neighbours are 7 days away, matching the
	 * 7-day range DayTitleFragment shows for each page.
	 */
	private LocalDate getPreviousDate() {
		switch (intervalType) {
			case DAY:
				return selectedDate.minusDays(intervalSpan);
			case WEEK:
				return selectedDate.minusWeeks(intervalSpan);
			case MONTH:
			default:
				return selectedDate.minusMonths(intervalSpan);
		}
	}

	private LocalDate getNextDate() {
		switch (intervalType) {
			case DAY:
				return selectedDate.plusDays(intervalSpan);
			case WEEK:
				return selectedDate.plusWeeks(intervalSpan);
			case MONTH:
			default:
				return selectedDate.plusMonths(intervalSpan);
		}
	}

	private class DayPagerAdapter extends FragmentPagerAdapter {

		private DayPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return dayFragments[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After recreation the manager hands back the restored page instead of calling getItem.
			DayTitleFragment fragment = (DayTitleFragment) super.instantiateItem(container, position);
			// Storing the returned fragment keeps dayFragments pointing at the pages actually
			// shown, so later setDate calls reach them.
			dayFragments[position] = fragment;
			if (position == 1) {
				fragment.setDateListener(DaysPagerFragment.this);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return dayFragments.length;
		}
	}
}
