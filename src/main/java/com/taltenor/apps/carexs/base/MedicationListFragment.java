/*
 * Lists a patient's medication rows, either for one chosen day or, in overview mode, as a schedule
 * built from time slots. onCreate reads the date and mode from the arguments, picks the permission
 * that decides whether tiles allow registering, and builds the adapter. onCreateView adds a day
 * pager for the day modes only. loadData clears the list, cancels any running request and fetches
 * by mode, showing either the result or a message in the empty text. Date changes from the pager
 * reload the list, and taps on tiles come back through the measurement callback to open the entry
 * in the host activity.
 */
package com.taltenor.apps.carexs.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.Subscriber;
import rx.Subscription;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.PatientNameFormatter;
import com.taltenor.apps.carexs.activities.medication.MedicationBaseActivity;
import com.taltenor.apps.carexs.fragment.menu.DaysPagerFragment;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationScheduler;
import com.taltenor.apps.carexs.model.core.MeasurementCallback;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationView;
import com.taltenor.apps.carexs.model.core.Patient;
import com.taltenor.apps.carexs.model.core.Permissions;
import com.taltenor.apps.carexs.model.core.TimeRow;
import com.taltenor.apps.carexs.model.core.TimeSlot;
import com.taltenor.apps.carexs.model.core.UserProfile;
import com.taltenor.apps.carexs.views.MedicationDayHolder;

import java.util.ArrayList;

import org.joda.time.LocalDate;

import retrofit2.adapter.rxjava.HttpException;

/**
 * <code>MedicationListFragment</code>
 * <p/>
 * Fragment to display a list of all medication for this date and type.
 */
public class MedicationListFragment extends BaseRefreshFragment implements DaysPagerFragment.DateChangeListener, MeasurementCallback {

	/**
	 * Argument keys prefixed with the package name.
	 */
	private static final String viewTypeKey = MedicationListFragment.class.getPackage().getName() + ".VIEW_TYPE";
	private static final String viewDateKey = MedicationListFragment.class.getPackage().getName() + ".VIEW_DATE";
	private static final String tag = MedicationListFragment.class.getSimpleName();
	private MedicationAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Created only when the mode is not OVERVIEW; the code that uses it sits behind the same mode
	 * check.
	 */
	private DaysPagerFragment daySlider;
	private TextView emptyText;
	private String patientName;
	/**
	 * The single running request; it is replaced on each load and cancelled on reload and on
	 * destroy.
	 */
	private Subscription subscription;

	public static MedicationListFragment newInstance(UserProfile user, Patient patient, MedicationView mode, LocalDate date) {

		Bundle args = new Bundle();
		args.putParcelable(ARG_APP_USER_KEY, user);
		args.putParcelable(ARG_APP_PATIENT_KEY, patient);
		args.putSerializable(viewTypeKey, mode);
		args.putSerializable(viewDateKey, date);

		MedicationListFragment instance = new MedicationListFragment();
		instance.setArguments(args);
		// Retained so the adapter built in onCreate survives configuration changes.
		instance.setRetainInstance(true);

		return instance;
	}

	/**
	 * Show the given error in the empty list text.
	 * A not found error gets its own message, other errors are also handled as failure.
	 *
	 * @param t the error to show
	 */
	private void showError(Throwable t) {

		// A 404 from the HTTP layer gets its own message and skips handleError; any other error
		// gets the generic text and goes to handleError.
		if (isNotFoundError(t)) {
			emptyText.setText(R.string.error_404_for_medication);
		} else {
			emptyText.setText(R.string.error_operation_failed);
			handleError(tag + " getMedications", t);
		}
	}

	private boolean isNotFoundError(Throwable t) {
		boolean notFound = false;
		if (t instanceof HttpException && ((HttpException) t).code() == 404) {
			notFound = true;
		}
		return notFound;
	}

	/*
	 * LIFECYCLE
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_medication_care, container, false);
		initRefresh(v);
		recyclerView = (RecyclerView) v.findViewById(R.id.medicationRecyclerView);
		emptyText = (TextView) v.findViewById(R.id.emptyListTextView);
		// Adapter
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);

		// Date slider
		if (adapter.mode != MedicationView.OVERVIEW) {
			// A new pager fragment is made for each view, starting at currentDate. The listener is
			// set on the instance directly, so it is in place even though the commit runs later.
			daySlider = DaysPagerFragment.newInstance(currentDate);
			getChildFragmentManager().beginTransaction().replace(R.id.daySliderLayout, daySlider).commit();
			daySlider.setDateChangeListener(this);
		} else {
			v.findViewById(R.id.daySliderLayout).setVisibility(View.GONE);
		}

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentDate = (LocalDate) getArguments().getSerializable(viewDateKey);
		MedicationView mode = (MedicationView) getArguments().getSerializable(viewTypeKey);
		// Administration mode checks registerAdministrations, and every other mode checks
		// prepareAdministration. The result is handed to each tile.
		boolean apRegister = mode == MedicationView.ADMINISTRATION ?
				user.isAllowed(Permissions.Permission.registerAdministrations) :
				user.isAllowed(Permissions.Permission.prepareAdministration);
		adapter = new MedicationAdapter(mode, apRegister, this);
		// Formatted once here for the no-medications message.
		patientName = new PatientNameFormatter(patient.getFullName(), getContext()).getFullName();
	}

	@Override
	public void onDestroy() {
		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}
		super.onDestroy();
	}

	@Override
	public void onMeasurementLoaded(MedicationEntry entry) {
		MedicationBaseActivity activity = (MedicationBaseActivity) getActivity();
		// The host must be a MedicationBaseActivity; the entry is shown together with the
		// adapter's current mode.
		activity.showMedicationEntry(entry, adapter.mode);
	}

	@Override
	public void onDateChanged(LocalDate date) {
		// loadData cancels any request for the previous date before fetching the new one.
		currentDate = date;
		loadData();
	}

	/**
	 * Start downloading requested data
	 */
	@Override
	public void loadData() {

		// Clear and show loading
		adapter.clearItems();
		// Rows are cleared before the request, so the old day's rows never show under the new date
		// while loading.
		emptyText.setText(R.string.loading_message);
		emptyText.setVisibility(View.VISIBLE);
		setRefreshing(true);

		if (subscription != null) {
			subscription.unsubscribe();
		}

		if (adapter.mode != MedicationView.OVERVIEW) {
			// Disable date navigation
			daySlider.setPagerEnabled(false);

			// Start and end are both currentDate, so only one day is fetched. The pager stays
			// disabled until either the success or the error callback runs.
			subscription = MainApplication.getInstance()
					.getCareServices()
					.getMedicationPacks(patient.getId(), adapter.mode, currentDate, currentDate)
					.subscribeOn(rx.schedulers.Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Subscriber() {
						// Not an override; reached through onNext. An empty result keeps the empty
						// text visible and names the patient in it.
						public void onMedicationsLoaded(ArrayList<TimeRow> result) {
							adapter.setItems(result);
							if (result.size() == 0) {
								String noMedications = MedicationListFragment.this.getString(R.string.medication_no_medications,
										new Object[]{patientName});
								emptyText.setText(noMedications);
							} else {
								emptyText.setVisibility(View.GONE); // We now have data
								// Scroll by one pixel shortly after the items are set
								recyclerView.postDelayed(new Runnable() {
									@Override
									public void run() {
										recyclerView.scrollBy(0, -1);
									}
								}, 100);
							}
							// Enable navigation
							daySlider.setPagerEnabled(true);
							setRefreshing(false);
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							// Enable date navigation
							daySlider.setPagerEnabled(true);
							setRefreshing(false);
							showError(e);
						}

						@Override
						public void onNext(Object o) {
							// The subscriber is raw, so each emission is cast here.
							onMedicationsLoaded((ArrayList<TimeRow>) o);
						}
					});
		} else {
			subscription = MainApplication.getInstance()
					.getCareServices()
					.getMedicationOverview(patient.getId())
					.subscribeOn(rx.schedulers.Schedulers.io())
					.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Subscriber() {
						public void onTimeSlotsLoaded(ArrayList<TimeSlot> result) {
							// MedicationScheduler groups the slots into rows, but the empty check
							// uses the raw slot list, not the grouped rows.
							adapter.setItems(MedicationScheduler.groupEntries(result));
							if (result.size() == 0) {
								String noMedications = MedicationListFragment.this.getString(R.string.medication_no_medications,
										new Object[]{patientName});
								emptyText.setText(noMedications);
							} else {
								emptyText.setVisibility(View.GONE); // We now have data
								// Scroll by one pixel shortly after the items are set
								recyclerView.postDelayed(new Runnable() {
									@Override
									public void run() {
										recyclerView.scrollBy(0, -1);
									}
								}, 100);
							}
							setRefreshing(false);
						}

						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							// This mode has no pager, so only the refreshing state and the error
							// text are updated.
							setRefreshing(false);
							showError(e);
						}

						@Override
						public void onNext(Object o) {
							onTimeSlotsLoaded((ArrayList<TimeSlot>) o);
						}
					});

		}

	}

	/**
	 * Adapter for a scrollable medication tile.
	 */
	private static class MedicationAdapter extends RecyclerView.Adapter {

		private final MeasurementCallback listener;
		/**
		 * Passed to every tile; set from the permission check in onCreate.
		 */
		private final boolean registerMode;
		private ArrayList<TimeRow> items = new ArrayList<>();
		/**
		 * Decides which service call loadData makes and whether a day pager exists.
		 */
		private MedicationView mode;

		/**
		 * Create adapter for the given view mode.
		 */
		private MedicationAdapter(MedicationView mode, boolean register, MeasurementCallback listener) {
			super();
			this.mode = mode;
			this.registerMode = register;
			this.listener = listener;
		}

		private void setItems(ArrayList<TimeRow> newItems) {
			// Keeps the given list itself, so a later clearItems empties that same list.
			this.items = newItems;
			// Just refresh whole list
			notifyDataSetChanged();
		}

		private void clearItems() {
			this.items.clear();
			// Just refresh whole list
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createTile(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindTile((MedicationDayHolder) holder, position);
		}

		// ViewHolder binding
		public void bindTile(MedicationDayHolder holder, int pos) {
			TimeRow item = items.get(pos);
			holder.bind(item);
		}

		// ViewHolder creation
		public MedicationDayHolder createTile(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.view_item_card_rv_tile, parent, false);
			// Every tile gets the mode, the register flag and the callback for taps.
			return new MedicationDayHolder(v, mode, registerMode, listener);
		}


	}
}
