/*
 * Shows a fixed list of medication changes, handed in at creation, inside a panel whose close
 * button closes the host activity's drawer. newInstance stores the list in the arguments and
 * retains the instance. onCreate builds the adapter from those arguments, and onCreateView, which
 * runs after onCreate, attaches that adapter to a new list view.
 */
package com.taltenor.apps.carexs.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltenor.apps.carexs.activities.medication.MedicationBaseActivity;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MedicationChange;
import com.taltenor.apps.carexs.views.MedicationChangeViewHolder;

import java.util.ArrayList;

/**
 * <code>MedicationChangesFragment</code>
 * <p/>
 * Fragment to provide overview of all last medication changes in a list.
 */
public class MedicationChangesFragment extends Fragment {

	/**
	 * Argument key prefixed with the package name.
	 */
	private static final String changesKey = MedicationChangesFragment.class.getPackage().getName() + ".MEDICATION_CHANGES";

	private ChangesAdapter adapter;

	public static MedicationChangesFragment newInstance(ArrayList<MedicationChange> changes) {

		Bundle args = new Bundle();
		args.putParcelableArrayList(changesKey, changes);

		MedicationChangesFragment instance = new MedicationChangesFragment();
		instance.setArguments(args);
		// A retained instance keeps its adapter across configuration changes, so onCreate is not
		// repeated for the new activity.
		instance.setRetainInstance(true);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_medication_changes, container, false);
		v.findViewById(R.id.closeView)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Close the panel
						((MedicationBaseActivity) getActivity()).closeDrawer();
					}
				});
		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.medicationChangesRecyclerView);
		// Fixed size fits because nothing here changes the list after creation.
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<MedicationChange> changes = getArguments().getParcelableArrayList(changesKey);
		adapter = new ChangesAdapter(changes);
	}

	/**
	 * Simple recycler adapter for entries on the this list.
	 */
	private static class ChangesAdapter extends RecyclerView.Adapter {

		private final ArrayList<MedicationChange> items;

		public ChangesAdapter(ArrayList<MedicationChange> changes) {
			// Keeps the given list reference; rows are read from it by position.
			items = changes;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// There is only one row layout, so viewType is not used.
			return createChangeHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindChange((MedicationChangeViewHolder) holder, position);
		}

		public void bindChange(MedicationChangeViewHolder holder, int pos) {
			MedicationChange item = items.get(pos);
			holder.bind(item);
		}

		public MedicationChangeViewHolder createChangeHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_medication_change, parent, false);
			return new MedicationChangeViewHolder(v);
		}
	}
}
