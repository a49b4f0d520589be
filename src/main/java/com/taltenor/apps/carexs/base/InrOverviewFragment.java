/*
 * Shows a patient's INR history as a chart and as a month-grouped list of day cards, loading older
 * records page by page as the list scrolls. loadData resets everything and fetches the treatment
 * settings to set the therapeutic range on the adapter and chart, then calls loadInrRecords. Each
 * page of records is appended to both the adapter and the chart. It also moves the shared
 * currentDate back to the start of the loaded range, and the next page uses that as its end.
 * Scrolling the list highlights the matching treatment in the chart, and tapping a day card opens
 * its detail in the host activity.
 */
package com.taltenor.apps.carexs.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import rx.Subscriber;
import rx.Subscription;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.activities.drawer.InrOverviewActivity;
import com.taltenor.apps.carexs.adapters2.MonthHeaderViewHolder;
import com.taltenor.apps.carexs.adapters2.TreatmentViewHolder;
import com.taltenor.apps.carexs.dialogs.EndlessScrollListener;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.TreatmentSettings;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;
import com.taltenor.apps.carexs.services.ResultCallback;
import com.taltenor.apps.carexs.views.InrChartView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Years;

import retrofit2.Response;

/**
 * <code>InrOverviewFragment</code>
 * <p/>
 * Fragment to display a overview of INR values.
 * TODO persist 'currentDate' for screen rotations
 */
public class InrOverviewFragment extends BaseRefreshFragment {

	private static final String TAG = InrOverviewFragment.class.getSimpleName();
	private InrOverviewAdapter adapter;
	private InrChartView chartView;
	/**
	 * Endless-scroll listener on the list; its onLoadMore calls loadInrRecords, and the load state
	 * set on it records whether more pages may follow. Null until onCreateView runs.
	 */
	private EndlessScrollListener chartController;
	/**
	 * Kept so loadData can cancel a records request still in flight before starting over.
	 */
	private Subscription recordsSubscription;

	/**
	 * Create fragment with args.
	 *
	 * @param user    app user
	 * @param patient patient
	 *
	 * @return new instance.
	 */
	public static InrOverviewFragment newInstance(UserProfile user, Patient patient) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_APP_USER_KEY, user);
		args.putParcelable(ARG_APP_PATIENT_KEY, patient);
		InrOverviewFragment instance = new InrOverviewFragment();
		instance.setArguments(args);
		return instance;
	}

	/**
	 * Load all data for the current date range.
	 */
	private void loadInrRecords() {

		DateTime start = null;
		DateTime end;

		if (chartController != null) {
			// A null currentDate means this is the first page: end stays null and start is one
			// year before today.
			end = currentDate != null ? currentDate.toDateTimeAtStartOfDay() : null;
			if (end != null) {
				DateTime today = new DateTime().withTimeAtStartOfDay();
				int years = Years.yearsBetween(end, today).getYears();

				// The new page ends where the last one started. Example: with currentDate one year
				// back, years is 1, so start is two years back. With currentDate four years back,
				// years is 4, so start is nine years back. At eight or more years, start stays
				// null and that request becomes the last page.
				if (years < 8) {
					// Go back 5 years once 3 years are loaded, else 1 year
					start = years >= 3 ? end.minusYears(5) : end.minusYears(1);
				}
			} else {
				start = new DateTime().withTimeAtStartOfDay().minusYears(1);
			}
			chartController.markLoading();
		} else {
			// Without a scroll listener both bounds stay null, and the result changes no paging
			// state.
			end = null;
		}

		// Start loading for range
		setRefreshing(true);
		// Final copy of start for the callback, which uses it to decide whether more pages may
		// follow.
		final DateTime rangeStart = start;
		// Fetched on the io scheduler and delivered on the main thread, so the callbacks can touch
		// views directly.
		recordsSubscription = MainApplication.getInstance()
				.getServices()
				.getTreatmentDayPacks(patient.getId(), start, end)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					// Not an override; onNext hands each emitted list here. Results that arrive
					// after the view is gone are dropped. Records go to the list only when there
					// are some, but they always go to the chart.
					public void onRecordsLoaded(ArrayList<DailyInrRecord> result) {
						if (isViewAttached()) {
							if (result.size() > 0) {
								adapter.setItems(result);
							}

							chartView.addTreatments(result);

							// A non-null range start becomes the next page's end; a null start
							// means this was the last page.
							if (rangeStart != null) {
								currentDate = rangeStart.toLocalDate();
								if (chartController != null) {
									chartController.onLoadStateChanged(EndlessScrollListener.LoadState.MoreDataAvailable);
								}
							} else if (chartController != null) {
								chartController.onLoadStateChanged(EndlessScrollListener.LoadState.NoMoreDataAvailable);
							}
							setRefreshing(false);
						}
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// On failure the list is emptied and currentDate is reset, so a later load
						// starts again from the newest range.
						if (isViewAttached()) {
							handleError(TAG, e);
							chartView.setNoDataText(R.string.error_operation_failed);
							adapter.clear();
							currentDate = null;
							if (chartController != null) {
								chartController.onLoadStateChanged(EndlessScrollListener.LoadState.Failed);
							}
							setRefreshing(false);
						}
					}

					@Override
					public void onNext(Object o) {
						// The subscriber is raw, so each emission is cast to the record list here.
						onRecordsLoaded((ArrayList<DailyInrRecord>) o);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A fresh adapter is made for each created view, so earlier rows are not carried over.
		adapter = new InrOverviewAdapter();
		View v = inflater.inflate(R.layout.fragment_inr_overview, container, false);
		initRefresh(v);
		chartView = (InrChartView) v.findViewById(R.id.inrChartView);
		RecyclerView overview = (RecyclerView) v.findViewById(R.id.overviewRecyclerView);
		overview.setAdapter(adapter);
		// The cast requires the list's layout manager to be a LinearLayoutManager.
		chartController = new EndlessScrollListener((LinearLayoutManager) overview.getLayoutManager()) {
			@Override
			public void onLoadMore() {
				loadInrRecords();
			}
		};
		overview.addOnScrollListener(chartController);
		adapter.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// NO_POSITION comes back for a view no longer tied to an adapter row, so the tap
				// is ignored. Only day cards get this listener, so pos names a day record.
				int pos = overview.getChildAdapterPosition(view);
				if (pos == RecyclerView.NO_POSITION) {
					return;
				}
				DailyInrRecord record = adapter.getItem(pos);
				((InrOverviewActivity) getActivity()).showRangeDetail(record, adapter.getRange());
			}
		});
		overview.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Returns -1 when no row is fully visible.
				int firstItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
				if (firstItem != -1) {
					// Find the treatment item position matching this view item.
					int itemPos = adapter.getDayPosition(firstItem);
					// Header rows have no dayIndex entry and return -1, so the row below is tried.
					// If that row also has no day, -1 is passed on.
					if (itemPos < 0) {
						// Check the next item, could be a header view
						itemPos = adapter.getDayPosition(firstItem + 1);
					}
					chartView.highlightTreatment(itemPos);
				}
			}
		});

		return v;
	}

	@Override
	public void loadData() {
		// Clear
		if (recordsSubscription != null) {
			// Cancelling the pending page keeps its results from being appended after the reset.
			recordsSubscription.unsubscribe();
		}
		chartView.clear();
		adapter.clear();
		chartView.setNoDataText(R.string.loading_message);
		setRefreshing(true);
		// Resetting currentDate and the scroll listener makes the next records load start from
		// today again.
		currentDate = null;
		if (chartController != null) {
			chartController.reset();
		}

		// Load treatment
		MainApplication.getInstance()
				.getServices()
				.getTreatmentSettings(patient.getId(), new ResultCallback<TreatmentSettings>() {
					@Override
					public void onResult(TreatmentSettings settings) {
						if (isViewAttached()) {
							if (settings != null) {
								// The range is set before any records load, so day cards and the
								// chart bind with it.
								adapter.setRange(settings.getTherapeuticRange());
								chartView.setTherapeuticRangeAndLimit(settings.getTherapeuticRange(), -1);
							} else {
								adapter.setRange((TherapeuticRange) null);
								chartView.setTherapeuticRangeAndLimit(null, -1);
							}
							loadInrRecords();
						}
					}

					@Override
					public void onErrorResponse(Response r) {
						// A 200 response here is treated as no treatment found; records still
						// load, with no range set.
						if (r != null && r.code() == 200) {
							// Did not find treatment, but continue loading.
							loadInrRecords();
						} else if (isViewAttached()) {
							chartView.setNoDataText(R.string.error_operation_failed);
							handleResponseError(TAG, r);
							setRefreshing(false);
						}
					}
				});

	}

	/**
	 * Adapter for cards with INR day records.
	 */
	private static class InrOverviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * Flat list of month header rows and day records in display order.
		 */
		private ArrayList<DailyInrRecord> items = new ArrayList<>();
		private TherapeuticRange range;
		private View.OnClickListener clickListener;
		/**
		 * Maps the adapter position of each day record to its index among day records only;
		 * headers have no entry.
		 */
		private SparseIntArray dayIndex = new SparseIntArray(200);

		private void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}


		private void setRange(TherapeuticRange range) {
			this.range = range;
		}

		/**
		 * Appends a page after the existing rows, adding a month header whenever the year or month
		 * differs from the previous row, including the last row already present. Example on an
		 * empty list with Jan 3, Jan 5 and Feb 1: a header goes at 0, Jan 3 at 1 (day 0) and Jan 5
		 * at 2 (day 1). Another header goes at 3 and Feb 1 at 4 (day 2), then the range (0, 5) is
		 * reported as inserted.
		 */
		private void setItems(ArrayList<DailyInrRecord> allItems) {

			int count = items.size();
			int added = 0;
			LocalDate lastDate = items.size() > 0 ? items.get(items.size() - 1).getDay() : null;

			for (DailyInrRecord record : allItems) {
				if (lastDate == null || record.getDay().getYear() != lastDate.getYear() || record.getDay()
						.getMonthOfYear() != lastDate.getMonthOfYear()) {
					// Add header row
					items.add(new DailyInrRecord(record.getDay()));
					added++;
				}
				// The key is the position the record is about to take; the value is the number of
				// day records mapped before this put.
				dayIndex.put(items.size(), dayIndex.size());
				items.add(record);
				added++;
				lastDate = record.getDay();
			}

			// Signal inserted items.
			notifyItemRangeInserted(count, added);
		}

		private int getDayPosition(int pos) {
			// Returns -1 for headers and for positions past the end.
			return dayIndex.get(pos, -1);
		}

		private TherapeuticRange getRange() {
			return range;
		}

		private DailyInrRecord getItem(int pos) {
			return items.get(pos);
		}

		private void clear() {
			items.clear();
			dayIndex.clear();
			// A full refresh, since every row is removed.
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			DailyInrRecord item = items.get(position);
			// Type 1 is the month header and 0 is a day card; onCreateViewHolder and
			// onBindViewHolder rely on these values.
			return item.isEmpty() ? 1 : 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if (viewType == 1) {
				View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.view_item_notice_month_header, parent, false);
				return new MonthHeaderViewHolder(v);
			} else {
				View v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.view_item_inr_overview_day, parent, false);
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// setElevation exists only from API 21.
					v.setElevation(parent.getResources().getDimension(R.dimen.app_view_elevation_disabled));
				}
				// Only day cards are clickable; headers get no listener.
				v.setOnClickListener(clickListener);
				return new TreatmentViewHolder(v);
			}

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			DailyInrRecord item = items.get(position);
			if (holder.getItemViewType() == 1) {
				((MonthHeaderViewHolder) holder).bind(item.getDay());
			} else {
				((TreatmentViewHolder) holder).bind(item, range);
			}

		}
	}
}
