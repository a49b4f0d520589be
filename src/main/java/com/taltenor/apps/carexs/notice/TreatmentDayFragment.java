/*
 * Shows one day's INR measurements and treatment notices in an expandable list inside a drawer.
 * newInstance stores the day record and therapeutic range as arguments. onCreate reads them back,
 * stops with an exception if the day is missing, and builds a TreatmentListAdapter from the sorted
 * history. onCreateView then shows the formatted day as the title and attaches that adapter, or
 * closes the drawer when the adapter could not be built. The close control closes the drawer of
 * the hosting DrawerBaseActivity, so the host must be of that type.
 */
package com.taltenor.apps.carexs.notice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.activities.drawer.DrawerBaseActivity;
import com.taltenor.apps.carexs.adapters.TreatmentListAdapter;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.ModelMapper;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;

import org.joda.time.format.DateTimeFormat;

/**
 * Fragment that shows daily measurements and treatment notices
 * (all events in a day)
 */
public class TreatmentDayFragment extends Fragment {

    /**
     * Argument keys that newInstance writes and onCreate reads. Both share the package-name prefix
     * and differ only by their suffix.
     */
    private static final String PACK_KEY = TreatmentDayFragment.class
            .getPackage()
            .getName() + ".TREATMENT_DAY_PACK";
    private static final String RANGE_KEY = TreatmentDayFragment.class
            .getPackage()
            .getName() + ".TREATMENT_DAY_THERAPEUTIC_RANGE";

    protected TextView titleView;

    /**
     * Both are set in onCreate(Bundle). onCreateView(LayoutInflater, ...) reads pack without a null check, so it
     * relies on that having run first.
     */
    private DailyInrRecord pack;
    private BaseExpandableListAdapter adapter = null;

    /**
     * Creates the fragment for the given day and therapeutic range.
     */
    public static TreatmentDayFragment newInstance(final DailyInrRecord
                                                           day,
                                                   final TherapeuticRange
                                                           range) {
        final Bundle args = new Bundle();
        args.putParcelable(PACK_KEY, day);
        args.putParcelable(RANGE_KEY, range);

        final TreatmentDayFragment fragment = new TreatmentDayFragment();
        fragment.setArguments(args);
        // A retained instance keeps its pack and adapter fields across configuration changes, and
        // onCreate is not run again for it then.
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_treatment_day,
                container, false);

        // The cast fails with a ClassCastException if the hosting activity is not a
        // DrawerBaseActivity.
        rootView.findViewById(R.id.closeView).setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DrawerBaseActivity) getActivity()).closeDrawer();
                    }
                });
        titleView = (TextView) rootView.findViewById(R.id.tn_title);
        // Two-digit day, full month name in the app's locale, then the four-digit year.
        final String stringDate = DateTimeFormat.forPattern("dd MMMM yyyy")
                .withLocale(MainApplication.getInstance().getLocale())
                .print(pack.getDay());
        titleView.setText(stringDate);

        ExpandableListView elv = (ExpandableListView) rootView.findViewById(R
                .id.tn_expandable_list_view);

        // adapter is null only when building it threw in onCreate(Bundle). In that case the detail is
        // closed instead of shown empty.
        if (adapter != null) {
            elv.setAdapter(adapter);
            // A single group is expanded right away. With two or more groups, every group starts
            // collapsed.
            if (adapter.getGroupCount() == 1) {
                elv.expandGroup(0);
            }
        } else {
            // There is no history to show - most likely caused by failed loading
            ((DrawerBaseActivity) getActivity()).closeDrawer();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pack = getArguments().getParcelable(PACK_KEY);
        // A missing day record stops the fragment with an exception instead of showing an empty
        // list.
        if (pack == null) {
            throw new RuntimeException("Failed to retrieve treatment day pack!");
        }
        // The range is not checked for null and goes to the adapter as it is.
        TherapeuticRange range = getArguments().getParcelable(RANGE_KEY);
        try {
            // Any exception thrown by sortHistory or by the adapter constructor is caught below,
            // which leaves adapter null.
            adapter = new
                    TreatmentListAdapter(ModelMapper.sortHistory(pack),
                    range, MainApplication.getInstance().getLocale());
        } catch (Exception ex) {
            Log.e("TreatmentDayFragment", " Could not create mixed (INR Values & Treatment Notices V2) list from available data " + ex.getMessage());
            // After the toast and log, adapter stays null, and onCreateView closes the drawer
            // instead of showing the list.
            MainApplication.getInstance().showToast(R.string
                    .error_data_validation_failed, true);
        }
    }
}
