package com.taltenor.apps.carexs.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.Subscriber;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.PatientNameFormatter;
import com.taltenor.apps.carexs.activities.medication.MedicationBaseActivity;
import com.taltenor.apps.carexs.adapters.MedicationTimelineAdapter;
import com.taltenor.apps.carexs.fragment.menu.DaysPagerFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.DayGroup;
import com.taltenor.apps.carexs.model.core.MeasurementCallback;
import com.taltenor.apps.carexs.model.core.MeasurementsCallback;
import com.taltenor.apps.carexs.model.core.MedicationChange;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationRow;
import com.taltenor.apps.carexs.model.core.MedicationView;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.model.json.medication.MedicationStatusHistory;
import com.taltenor.apps.carexs.model.json.medication.moment.History;
import com.taltenor.apps.carexs.model.json.medication.moment.MedicationAdministrationMoment;
import com.taltenor.apps.carexs.services.ResultCallback;

import java.util.ArrayList;

import org.joda.time.LocalDate;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

/**
 * <code>DosingFragment</code>
 * <p/>
 * Dosing schedule: every medication of the patient with its doses per time of day, for a number
 * of days side by side, in sections per medication group. A day pager steps through the days.
 * As the medication list (see MedicationListFragmentFactory) it also shows the changes tile,
 * which opens the changes in the host's panel, the status tile, and opens a tapped dose.
 */
public class DosingFragment extends BaseRefreshFragment implements DaysPagerFragment.DateChangeListener,
		MeasurementCallback, MeasurementsCallback {

	/**
	 * Number of days shown side by side; the pager steps by the same number.
	 */
	private static final int DAYS = 7;

	private static final String TAG = DosingFragment.class.getSimpleName();
	private static final String START_DATE_KEY = DosingFragment.class.getPackage().getName() + ".START_DATE";
	private static final String MEDICATION_LIST_KEY = DosingFragment.class.getPackage().getName() + ".MEDICATION_LIST";

	private boolean medicationList;
	private MedicationTimelineAdapter adapter;
	private DaysPagerFragment daySlider;
	private TextView emptyText;
	private String patientName;

	/**
	 * The dosing schedule from today.
	 */
	public static DosingFragment newInstance(UserProfile user, Patient patient) {
		return newInstance(user, patient, new LocalDate(), false);
	}

	/**
	 * @param medicationList true for the medication list, whose host is a MedicationBaseActivity
	 */
	static DosingFragment newInstance(UserProfile user, Patient patient, LocalDate startDate, boolean medicationList) {
		Bundle args = new Bundle();
		args.putParcelable(ARG_APP_USER_KEY, user);
		args.putParcelable(ARG_APP_PATIENT_KEY, patient);
		args.putSerializable(START_DATE_KEY, startDate);
		args.putBoolean(MEDICATION_LIST_KEY, medicationList);

		DosingFragment instance = new DosingFragment();
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentDate = (LocalDate) (savedInstanceState != null ?
				savedInstanceState.getSerializable(START_DATE_KEY) : getArguments().getSerializable(START_DATE_KEY));
		medicationList = getArguments().getBoolean(MEDICATION_LIST_KEY);
		// Without listeners the schedule is read-only.
		adapter = new MedicationTimelineAdapter(DAYS, medicationList ? this : null, medicationList ? this : null);
		patientName = new PatientNameFormatter(patient.getFullName(), getContext()).getFullName();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(START_DATE_KEY, currentDate);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_medication_care, container, false);
		initRefresh(v);
		emptyText = (TextView) v.findViewById(R.id.emptyListTextView);
		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.medicationRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(adapter);

		daySlider = (DaysPagerFragment) getChildFragmentManager().findFragmentById(R.id.daySliderLayout);
		if (daySlider == null) {
			daySlider = DaysPagerFragment.newInstance(currentDate, DaysPagerFragment.IntervalType.DAY, DAYS);
			getChildFragmentManager().beginTransaction().replace(R.id.daySliderLayout, daySlider).commit();
		}
		daySlider.setDateChangeListener(this);

		return v;
	}

	@Override
	public void onDateChanged(LocalDate date) {
		currentDate = date;
		loadData();
	}

	@Override
	public void onMeasurementLoaded(MedicationEntry entry) {
		// A dose of the medication list opens read-only in the host's panel.
		((MedicationBaseActivity) getActivity()).showMedicationEntry(entry, MedicationView.OVERVIEW);
	}

	@Override
	public void onMeasurementsLoaded(ArrayList<MedicationChange> changes) {
		((MedicationBaseActivity) getActivity()).showMedicationSelection(changes);
	}

	/**
	 * Whether a result for the given first day still belongs on screen.
	 */
	private boolean isCurrent(LocalDate start) {
		return getView() != null && start.equals(currentDate);
	}

	@Override
	public void loadData() {
		final LocalDate start = currentDate;
		final LocalDate end = start.plusDays(DAYS - 1);

		adapter.reset();
		emptyText.setText(R.string.loading_message);
		emptyText.setVisibility(View.VISIBLE);
		setRefreshing(true);
		daySlider.setPagerEnabled(false);

		MainApplication.getInstance()
				.getCareServices()
				.getMedicationList(patient.getId(), start, end)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					public void onRowsLoaded(ArrayList<MedicationRow> rows) {
						if (!isCurrent(start)) {
							return;
						}
						adapter.setEvents(groupRows(rows, start));
						if (rows.size() == 0) {
							emptyText.setText(getString(R.string.medication_no_medications, patientName));
						} else {
							emptyText.setVisibility(View.GONE);
						}
						daySlider.setPagerEnabled(true);
						setRefreshing(false);
					}

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						if (isCurrent(start)) {
							daySlider.setPagerEnabled(true);
							setRefreshing(false);
							showError(e);
						}
					}

					@Override
					public void onNext(Object o) {
						onRowsLoaded((ArrayList<MedicationRow>) o);
					}
				});

		if (medicationList) {
			loadChanges(start, end);
			loadStatus(start, end);
		}
	}

	/**
	 * The rows come sorted by group, so each run of one group becomes a section whose day header
	 * starts at the first day.
	 */
	private static ArrayList<DayGroup> groupRows(ArrayList<MedicationRow> rows, LocalDate start) {
		ArrayList<DayGroup> groups = new ArrayList<>();
		DayGroup group = null;
		for (MedicationRow row : rows) {
			if (group == null || group.getGroup() != row.getGroup()) {
				group = new DayGroup(row.getGroup(), start);
				groups.add(group);
			}
			group.getRows().add(row);
		}
		return groups;
	}

	private void showError(Throwable t) {
		// A 404 gets its own message, as in MedicationListFragment.
		if (t instanceof HttpException && ((HttpException) t).code() == 404) {
			emptyText.setText(R.string.error_404_for_medication);
		} else {
			emptyText.setText(R.string.error_operation_failed);
			handleError(TAG, t);
		}
	}

	/**
	 * Changes of the shown days for the changes tile. A failure shows the tile with its failure
	 * text (setChanges(null)).
	 */
	private void loadChanges(final LocalDate start, LocalDate end) {
		MainApplication.getInstance()
				.getCareServices()
				.getMedicationChanges(patient.getId(), start, end)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Log.e(TAG, "Failed to load medication changes: " + e.getMessage());
						if (isCurrent(start)) {
							adapter.setChanges(null);
						}
					}

					@Override
					public void onNext(Object o) {
						if (isCurrent(start)) {
							adapter.setChanges((ArrayList<MedicationChange>) o);
						}
					}
				});
	}

	/**
	 * The status tile: when the medication status last changed and by whom, and the latest update
	 * of a moment in the shown days. It appears once both are known.
	 */
	private void loadStatus(final LocalDate start, LocalDate end) {
		MainApplication.getInstance()
				.getCareServices()
				.getMedicationStatusHistory(patient.getId(), new ResultCallback<MedicationStatusHistory>() {
					@Override
					public void onResult(MedicationStatusHistory status) {
						if (isCurrent(start) && status != null && status.getLatestAction() != null) {
							String text = MedicationFormatter.getInstance().formatDateTime(status.getLatestAction());
							MedicationStatusHistory.History latest = status.getHistory()[0];
							if (latest.getActor() != null && latest.getActor().getDisplayName() != null) {
								text += " " + getString(R.string.preposition_by) + " " + latest.getActor().getDisplayName();
							}
							adapter.setStatusHistory(text);
						}
					}

					@Override
					public void onErrorResponse(Response response) {
						Log.e(TAG, "Failed to load medication status history: " + (response != null ? response.code() : "no response"));
					}
				});

		// The server lists the moments by their latest update, newest first.
		MainApplication.getInstance()
				.getCareServices()
				.getLatestMoments(patient.getId(), start, end)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Log.e(TAG, "Failed to load latest moments: " + e.getMessage());
					}

					@Override
					public void onNext(Object o) {
						ArrayList<MedicationAdministrationMoment> moments = (ArrayList<MedicationAdministrationMoment>) o;
						if (isCurrent(start) && moments.size() > 0) {
							History[] history = moments.get(0).getHistory();
							if (history != null && history.length > 0) {
								adapter.setLatestMoment(MedicationFormatter.getInstance().latestUpdateText(history[0]));
							}
						}
					}
				});
	}
}
