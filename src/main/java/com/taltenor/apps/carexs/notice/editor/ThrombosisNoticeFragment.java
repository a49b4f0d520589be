/*
 * Editor for a thrombosis notice: it shows the location type, extra location text, remarks and a
 * date interval, writes choices into the notice object as the user makes them, and on save
 * validates the interval and location before handing the notice to the model store. The notice is
 * read from the fragment arguments in onCreate, before onCreateView uses it. Both date fields
 * share one DatePickerDialog callback, with pickerTarget telling it which end to set. Delete
 * stores a "no thrombosis" notice in its place.
 */
package com.taltenor.apps.carexs.notice.editor;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.IntervalType;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Thrombosis;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;

public class ThrombosisNoticeFragment extends BaseNoticeFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Edited in place by the listeners; this same object is passed to updateNotice on save.
     */
    private NoticeV2Thrombosis thrombosis;

    private TextView intervalFromView;
    private TextView intervalToView;

    /**
     * Set just before a date picker opens and cleared once its result is applied.
     */
    private Direction pickerTarget = Direction.NONE;

    /**
     * The notice travels as a Parcelable argument; the instance is retained across configuration
     * changes, so the edited notice and view fields survive rotation.
     */
    public static ThrombosisNoticeFragment newInstance(NoticeV2Thrombosis notice, boolean isNew) {
        Bundle args = new Bundle();
        args.putParcelable(NOTICE_KEY, notice);
        args.putBoolean(IS_NEW_KEY, isNew);
        ThrombosisNoticeFragment fragment = new ThrombosisNoticeFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tn_v2_thrombosis, container, false);

        bindViews(view);
        titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(thrombosis.getType()));

        View otherLocationLayout = view.findViewById(R.id.tn_other_location_layout);
        final EditText otherLocationView = (EditText) view.findViewById(R.id.tn_other_location);

        final Spinner locationSpinner = (Spinner) view.findViewById(R.id.tn_location);
        final List<String> spinnerItems = new ArrayList<>(Arrays.asList(MedicationFormatter.getInstance().getThrombosisLocationNames()));
        // The placeholder goes last so spinner positions 0 to n-1 match the LocationType ordinals,
        // which the selection listener relies on.
        spinnerItems.add(getString(R.string.treatment_notice_spinner_no_selection));

        // the last item is a placeholder shown while nothing is selected, so it is hidden from the list
        final ArrayAdapter<String> arrayAdapter =
                new ArrayAdapter<String>(getContext(), R.layout.spinner_item_treatment_notice, android.R.id.text1, spinnerItems) {
                    @Override
                    public int getCount() {
                        // setSelection(getCount()) still points at the placeholder, so it can be
                        // shown as the current item.
                        return spinnerItems.size() - 1;
                    }
                };

        locationSpinner.setAdapter(arrayAdapter);
        final View finalOtherLocationLayout = otherLocationLayout;
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
                // The range check excludes the placeholder position; choosing the type already
                // stored does nothing, so the initial setSelection does not wipe a loaded location
                // or its extra text.
                if ((selected >= 0) && (selected < NoticeV2Thrombosis.LocationType.values().length)) {
                    if ((thrombosis.getLocation() == null) || (thrombosis.getLocation().getType() == null) || (selected != thrombosis.getLocation().getType().ordinal())) {
                        // A changed type starts a fresh Location, dropping any earlier extra text.
                        thrombosis.setLocation(new NoticeV2Thrombosis.Location(NoticeV2Thrombosis.LocationType.values()[selected]));
                        // Only the deep venous and embolism types take extra location text, and
                        // the field is emptied so text typed for the old type is not kept.
                        if ((thrombosis.getLocation().getType() == NoticeV2Thrombosis.LocationType.DEEP_VENOUS)
                                || (thrombosis.getLocation().getType() == NoticeV2Thrombosis.LocationType.EMBOLISM)) {
                            finalOtherLocationLayout.setVisibility(View.VISIBLE);
                            otherLocationView.getText().clear();
                        }
                        else {
                            finalOtherLocationLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A missing location shows the placeholder; otherwise the stored type and, for the two
        // types that need it, its saved extra text are shown.
        if ((thrombosis.getLocation() == null) || (thrombosis.getLocation().getType() == null)) {
            locationSpinner.setSelection(arrayAdapter.getCount());
            otherLocationLayout.setVisibility(View.GONE);
        } else {
            locationSpinner.setSelection(thrombosis.getLocation().getType().ordinal());
            if ((thrombosis.getLocation().getType() == NoticeV2Thrombosis.LocationType.DEEP_VENOUS)
                    || (thrombosis.getLocation().getType() == NoticeV2Thrombosis.LocationType.EMBOLISM)) {
                otherLocationLayout.setVisibility(View.VISIBLE);
                otherLocationView.setText(thrombosis.getLocation().getOtherLocation());
            }
            else {
                otherLocationLayout.setVisibility(View.GONE);
            }
        }

        // Remarks are only prefilled here; they are read back from the view on save.
        final TextView remarksView = (TextView) view.findViewById(R.id.tn_remarks);
        if (thrombosis.getRemarks() != null) {
            remarksView.setText(thrombosis.getRemarks());
        }

        intervalFromView = (TextView) view.findViewById(R.id.tn_interval_from);
        if ((thrombosis.getInterval() != null) && (thrombosis.getInterval().getFrom() != null)) {
            intervalFromView.setText(MedicationFormatter.getInstance().formatDate(thrombosis.getInterval().getFrom()));
        }
        intervalToView = (TextView) view.findViewById(R.id.tn_interval_to);
        if ((thrombosis.getInterval() != null) && (thrombosis.getInterval().getTo() != null)) {
            intervalToView.setText(MedicationFormatter.getInstance().formatDate(thrombosis.getInterval().getTo()));
        }

        intervalFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the stored start date or today, and its maximum is today, so
                // no future date can be chosen.
                LocalDate today = new LocalDate();
                LocalDate pickerDate = today;
                if ((thrombosis.getInterval() != null) && (thrombosis.getInterval().getFrom() != null)) {
                    pickerDate = thrombosis.getInterval().getFrom();
                }
                pickerTarget = Direction.FROM;
                // Joda months run 1 to 12 while DatePickerDialog expects 0 to 11, hence the minus
                // one; onDateSet adds it back.
                DatePickerDialog picker = new DatePickerDialog(getContext(), ThrombosisNoticeFragment.this,
                        pickerDate.getYear(), pickerDate.getMonthOfYear() - 1, pickerDate.getDayOfMonth());
                picker.getDatePicker().setMaxDate(today.toDate().getTime());
                picker.show();
            }
        });

        intervalToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocalDate today = new LocalDate();
                LocalDate pickerDate = today;
                // Same as the start field but for the end date, with the same limit of today.
                if ((thrombosis.getInterval() != null) && (thrombosis.getInterval().getTo() != null)) {
                    pickerDate = thrombosis.getInterval().getTo();
                }
                pickerTarget = Direction.TO;
                DatePickerDialog picker = new DatePickerDialog(getContext(), ThrombosisNoticeFragment.this,
                        pickerDate.getYear(), pickerDate.getMonthOfYear() - 1, pickerDate.getDayOfMonth());
                picker.getDatePicker().setMaxDate(today.toDate().getTime());
                picker.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and stop at the first failure, each with its own
                // toast: no interval or both dates empty, missing start, missing end for a closed
                // interval, start after end, then no location.
                if ((thrombosis.getInterval() == null) ||
                        ((thrombosis.getInterval().get_type() == IntervalType.CLOSED_TO_CLOSED) &&
                                (thrombosis.getInterval().getFrom() == null) && (thrombosis.getInterval().getTo() == null))) {
                    MainApplication.getInstance().showToast(R.string.interval_both_mandatory, false);
                    KeyboardUtils.hideKeyboard(getActivity());
                }
                else {
                    if (thrombosis.getInterval().getFrom() == null) {
                        MainApplication.getInstance().showToast(R.string.interval_from_mandatory, false);
                        KeyboardUtils.hideKeyboard(getActivity());
                    }
                    else {
                        // An end date is required only for a CLOSED_TO_CLOSED interval; other
                        // interval types may leave it empty.
                        if ((thrombosis.getInterval().get_type() == IntervalType.CLOSED_TO_CLOSED) && (thrombosis.getInterval().getTo() == null)) {
                            MainApplication.getInstance().showToast(R.string.interval_to_mandatory, false);
                            KeyboardUtils.hideKeyboard(getActivity());
                        }
                        else {
                            // isAfter is false for equal dates, so a one-day interval passes.
                            if ((thrombosis.getInterval().getFrom() != null) && (thrombosis.getInterval().getTo() != null) && (thrombosis.getInterval().getFrom().isAfter(thrombosis.getInterval().getTo()))) {
                                MainApplication.getInstance().showToast(R.string.interval_from_greater_than_to, false);
                                KeyboardUtils.hideKeyboard(getActivity());
                            }
                            else {
                                if ((thrombosis.getLocation() == null) || (thrombosis.getLocation().getType() == null)) {
                                    // The selected view is the one showing the placeholder; an
                                    // empty error string marks it with the error icon.
                                    TextView errorView = (TextView) locationSpinner.getSelectedView();
                                    errorView.setError("");
                                    MainApplication.getInstance().showToast(R.string.treatment_notice_spinner_selection_required, false);
                                    KeyboardUtils.hideKeyboard(getActivity());
                                }
                                else {
                                    if ((thrombosis.getLocation().getType() == NoticeV2Thrombosis.LocationType.DEEP_VENOUS)
                                            || (thrombosis.getLocation().getType() == NoticeV2Thrombosis.LocationType.EMBOLISM)) {
                                        // The extra text is required for these two types; the
                                        // method returns with the error on the field and nothing
                                        // stored.
                                        if (otherLocationView.getText().length() <= 0) {
                                            otherLocationView.setError(getString(R.string.error_field_required));
                                            otherLocationView.requestFocus();
                                            return;
                                        }
                                        thrombosis.getLocation().setOtherLocation(otherLocationView.getText().toString());
                                    }
                                    // Empty remarks are stored as null rather than an empty
                                    // string.
                                    if (remarksView.getText().length() > 0) {
                                        thrombosis.setRemarks(remarksView.getText().toString());
                                    }
                                    else {
                                        thrombosis.setRemarks(null);
                                    }
                                    // Location type and dates were already written into the notice
                                    // by the listeners; only the text fields are copied here
                                    // before storing.
                                    MainApplication.getInstance().getModelStore().updateNotice(thrombosis);
                                    dismissNotice();
                                }
                            }
                        }
                    }
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().getModelStore().updateNotice(new NoticeV2No(NoticeV2.Type.NO_THROMBOSIS));
                dismissNotice();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so the notice exists before any view is built; with the instance retained,
        // this runs once per fragment rather than on each rotation.
        thrombosis = getArguments().getParcelable(NOTICE_KEY);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The first picked date creates the interval as CLOSED_TO_CLOSED, so saving later needs
        // both ends.
        if (thrombosis.getInterval() == null) {
            thrombosis.setInterval(new DateInterval());
            thrombosis.getInterval().set_type(IntervalType.CLOSED_TO_CLOSED);
        }
        if (pickerTarget == Direction.FROM) {
            // Converts the picker's 0-based month back to Joda's 1-based one: picker month 0
            // becomes January.
            thrombosis.getInterval().setFrom(new LocalDate(year, monthOfYear + 1, dayOfMonth));
            intervalFromView.setText(MedicationFormatter.getInstance().formatDate(thrombosis.getInterval().getFrom()));
        }
        else if (pickerTarget == Direction.TO) {
            thrombosis.getInterval().setTo(new LocalDate(year, monthOfYear + 1, dayOfMonth));
            intervalToView.setText(MedicationFormatter.getInstance().formatDate(thrombosis.getInterval().getTo()));
        }
        // Cleared so that a callback with no preceding click changes neither date.
        pickerTarget = Direction.NONE;
    }
}
