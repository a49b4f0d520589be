/*
 * Edits one bleeding notice in an Android form and saves it to the model store. onCreate reads a
 * NoticeV2Bleeding from the fragment arguments. onCreateView then binds the notice to a spinner of
 * bleeding locations, a rebuilt radio group of options for the chosen location, checkboxes, a
 * details field and a from/to date range. Listeners and onDateSet write every change straight into
 * that shared notice object. The pickerTarget field tells onDateSet which end of the range was
 * tapped. The save handler checks the date range, then the location, its option and the details,
 * and only then stores the notice and dismisses the form.
 */
package com.taltenor.apps.carexs.notice.editor;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.IntervalType;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationAmount;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationEye;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationInUrine;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationIntracranial;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationJoint;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationMuscle;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationNose;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationOther;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationSkin;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.BleedingLocationVaginal;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Bleeding;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.LocalDate;

/**
 * Class to fill out attributes for bleeding
 */
public class BleedingNoticeFragment extends BaseNoticeFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Tag for the error logged when a checked radio index cannot be stored as the location's
     * specific ordinal.
     */
    private static final String TAG = BleedingNoticeFragment.class.getSimpleName();
    /**
     * The notice being edited, restored from the arguments in onCreate. Every listener changes it
     * in place, and save passes this same object to updateNotice.
     */
    private NoticeV2Bleeding notice;

    /**
     * Date labels, kept as fields so onDateSet can refresh them after a pick.
     */
    private TextView intervalFromView;
    private TextView intervalToView;

    /**
     * Set by the from or to click handler before the dialog opens, then read and reset to NONE by
     * onDateSet.
     */
    private Direction pickerTarget = Direction.NONE;

    private RadioGroup locationGroup;
    /**
     * Holds one button per label, in label order, so an array index equals the specific ordinal
     * stored on the location.
     */
    private RadioButton[] locationButtons;

    /**
     * Create a new instance of the fragment, with the specified arguments
     */
    public static BleedingNoticeFragment newInstance(NoticeV2Bleeding notice, boolean isNew) {

        // The arguments bundle carries the notice and the new-flag for onCreate to read back.
        // setRetainInstance(true) keeps this instance across configuration changes.
        BleedingNoticeFragment frag = new BleedingNoticeFragment();
        Bundle args = new Bundle();
        args.putParcelable(NOTICE_KEY, notice);
        args.putBoolean(IS_NEW_KEY, isNew);
        frag.setArguments(args);
        frag.setRetainInstance(true);
        return frag;
    }

    /**
     * Rebuilds the option radios for the current location. With two or fewer labels they sit side
     * by side: width 0 and weight 1 give two labels equal halves. Three or more labels stack
     * vertically at full width. An ordinal of -1 or one outside the labels checks nothing. Empty
     * labels leave an empty group and a zero-length button array.
     */
    private void populateLocationOptions(LayoutInflater inflater, String[] labels, int ordinal){
        locationGroup.removeAllViews();

        if(labels.length <= 2) locationGroup.setOrientation(LinearLayout.HORIZONTAL);
        else locationGroup.setOrientation(LinearLayout.VERTICAL);

        locationButtons = new RadioButton[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Inflated with no parent, so layout params are set explicitly just below.
            final RadioButton radio = (RadioButton) inflater.inflate(R.layout.view_radio_button_tn_v2_bleeding_option, null);
            if(labels.length <= 2) radio.setLayoutParams(new RadioGroup.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            else radio.setLayoutParams(new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            radio.setText(labels[i]);
            locationGroup.addView(radio);
            locationButtons[i] = radio;
        }

        if(ordinal >= 0 && ordinal < labels.length){
            // check triggers the group's checked-change listener, which writes this same ordinal
            // back into the location.
            locationGroup.check(locationButtons[ordinal].getId());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_tn_v2_bleeding, container, false);

        super.bindViews(view);

        titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(notice.getType()));

        locationGroup = (RadioGroup) view.findViewById(R.id.tn_location_values);
        // Clears any error marks that save placed on the radios. It then finds the index of the
        // checked button and stores it as the location's specific ordinal. A rejected ordinal is
        // only logged.
        locationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                for(int j = 0; j < locationButtons.length; j++){
                    locationButtons[j].setError(null);
                    if(locationButtons[j].getId() == locationGroup.getCheckedRadioButtonId()){
                        if(! notice.getLocation().setSpecificOrdinal(j)){
                            Log.e(TAG, "onCheckedChanged setSpecificOrdinal incorrectly");
                        }
                    }
                }
            }
        });

        final EditText locationDetails = (EditText) view.findViewById(R.id.tn_location_details);
        final Spinner locationName = (Spinner) view.findViewById(R.id.tn_location);

        // The placeholder label is appended after the real location names, so its index equals the
        // number of names.
        final ArrayList<String> locationNames = new ArrayList<>(Arrays.asList(MedicationFormatter.getInstance().getBleedingLocationNames()));
        locationNames.add(getString(R.string.treatment_notice_spinner_no_selection));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item_treatment_notice, android.R.id.text1, locationNames) {
            /*
             * Hides the last element, a placeholder that is selected while there is no value
             */
            @Override
            public int getCount() {
                // Leaves the trailing placeholder out of the dropdown. With N names plus the
                // placeholder the count is N, and index N, the placeholder, is what
                // setSelection(adapter.getCount()) below targets.
                return locationNames.size() - 1;
            }
        };

        locationName.setAdapter(adapter);
        locationName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
                // The spinner position is used as a BleedingLocation.Type ordinal. This assumes
                // the location names come in enum order. Any position past the enum's range is
                // ignored.
                if(position >= 0 && position < BleedingLocation.Type.values().length) {
                    BleedingLocation.Type type = BleedingLocation.Type.values()[position];

                    // A new location object is created only when the type actually changes.
                    // Reselecting the stored type, including the restore at creation, keeps its
                    // chosen option and details. Switching type drops them.
                    if(notice.getLocation() == null || notice.getLocation().getType() == null || position != notice.getLocation().getType().ordinal()) {
                        switch (type) {
                            case BLOOD_IN_STOOL:
                                // Stool, cough and vomit share BleedingLocationAmount and differ
                                // only by the type passed in.
                                notice.setLocation(new BleedingLocationAmount(BleedingLocation.Type.BLOOD_IN_STOOL));
                                break;

                            case BLOOD_IN_URINE:
                                notice.setLocation(new BleedingLocationInUrine());
                                break;

                            case JOINT:
                                notice.setLocation(new BleedingLocationJoint());
                                break;

                            case OTHER:
                                notice.setLocation(new BleedingLocationOther());
                                // Clears the free-text field so text typed for an earlier location
                                // does not carry into the new one.
                                locationDetails.getText().clear();
                                break;

                            case BLOOD_IN_COUGH:
                                notice.setLocation(new BleedingLocationAmount(BleedingLocation.Type.BLOOD_IN_COUGH));
                                break;

                            case BLOOD_IN_VOMIT:
                                notice.setLocation(new BleedingLocationAmount(BleedingLocation.Type.BLOOD_IN_VOMIT));
                                break;

                            case INTRACRANIAL:
                                notice.setLocation(new BleedingLocationIntracranial());
                                break;

                            case SKIN:
                                notice.setLocation(new BleedingLocationSkin());
                                break;

                            case NOSE:
                                notice.setLocation(new BleedingLocationNose());
                                break;

                            case EYE:
                                notice.setLocation(new BleedingLocationEye());
                                break;

                            case MUSCLE:
                                notice.setLocation(new BleedingLocationMuscle());
                                break;

                            case VAGINAL:
                                notice.setLocation(new BleedingLocationVaginal());
                                break;

                        } // switch
                    }

                    // Option labels come from the current location. Its specific ordinal
                    // preselects a radio, which is -1-style empty for a fresh object or the saved
                    // choice for a kept one.
                    populateLocationOptions(inflater, MedicationFormatter.getInstance().getBleedingDetailNames(notice.getLocation()),
                            notice.getLocation().getSpecificOrdinal());

                    // Only the Other type shows the free-text field.
                    locationDetails.setVisibility(type == BleedingLocation.Type.OTHER ? View.VISIBLE : View.GONE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A saved type selects its ordinal. With no location or type, the placeholder index is
        // selected instead.
        if(notice.getLocation() != null && notice.getLocation().getType() != null) {
            locationName.setSelection(notice.getLocation().getType().ordinal());
        } else {
            locationName.setSelection(adapter.getCount());
        }

        // When the location is Other, the field is shown and filled with its saved text.
        if(notice.getLocation() != null && notice.getLocation() instanceof BleedingLocationOther) {
            locationDetails.setVisibility(View.VISIBLE);
            locationDetails.setText(((BleedingLocationOther) notice.getLocation()).getDetails());
        } else {
            locationDetails.setVisibility(View.GONE);
        }

        final CheckBox tf_traumatic = (CheckBox) view.findViewById(R.id.tn_traumatic);
        tf_traumatic.setChecked(notice.isTraumatic());

        // Defaults every consequence to false, so the getters here and the setters in save always
        // have an object to work on.
        if(notice.getConsequences() == null) notice.setConsequences(new NoticeV2Bleeding.Consequences(false, false, false));

        final CheckBox tf_transfusion = (CheckBox) view.findViewById(R.id.tn_transfusion);
        tf_transfusion.setChecked(notice.getConsequences().hasTransfusion());

        final CheckBox tf_operation = (CheckBox) view.findViewById(R.id.tn_operation);
        tf_operation.setChecked(notice.getConsequences().hasOperation());

        final CheckBox tf_admission = (CheckBox) view.findViewById(R.id.tn_admission);
        tf_admission.setChecked(notice.getConsequences().hasAdmission());

        final TextView details = (TextView) view.findViewById(R.id.tn_details);
        if(notice.getDetails() != null) details.setText(notice.getDetails());

        intervalFromView = (TextView) view.findViewById(R.id.tn_interval_from);
        if(notice.getInterval() != null && notice.getInterval().getFrom() != null)
            intervalFromView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getFrom()));

        intervalToView = (TextView) view.findViewById(R.id.tn_interval_to);
        if(notice.getInterval() != null && notice.getInterval().getTo() != null)
            intervalToView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getTo()));

        intervalFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the stored from date, or on today when none is set. Joda
                // months run 1 to 12 and the dialog's months run 0 to 11, so March (3) is passed
                // as 2. The max date stops future dates from being picked.
                LocalDate today = new LocalDate();
                LocalDate selected = today;

                if(notice.getInterval() != null && notice.getInterval().getFrom() != null)
                    selected = notice.getInterval().getFrom();

                // Recorded before show so the shared onDateSet callback knows which end to fill.
                pickerTarget = Direction.FROM;
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        BleedingNoticeFragment.this,
                        selected.getYear(),
                        selected.getMonthOfYear() - 1,
                        selected.getDayOfMonth());
                datePickerDialog.getDatePicker().setMaxDate(today.toDate().getTime());
                datePickerDialog.show();
            }
        });

        intervalToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the from handler, but for the end date.
                LocalDate today = new LocalDate();
                LocalDate selected = today;

                if(notice.getInterval() != null && notice.getInterval().getTo() != null)
                    selected = notice.getInterval().getTo();

                pickerTarget = Direction.TO;
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        BleedingNoticeFragment.this,
                        selected.getYear(),
                        selected.getMonthOfYear() - 1,
                        selected.getDayOfMonth());
                datePickerDialog.getDatePicker().setMaxDate(today.toDate().getTime());
                datePickerDialog.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A range is needed unless it is absent, or closed-to-closed with both ends empty;
                // those cases get the both-mandatory toast. For example, a null interval and a
                // closed-to-closed one with no dates both fall to the final else.
                if (notice.getInterval() != null &&
                        (notice.getInterval().get_type() != IntervalType.CLOSED_TO_CLOSED ||
                                notice.getInterval().getFrom() != null || notice.getInterval().getTo() != null)) {

                    // The start date is always required. The end date is required only for
                    // closed-to-closed. A start after the end is rejected, while equal dates pass.
                    if (notice.getInterval().getFrom() == null) {
                        MainApplication.getInstance().showToast(R.string.interval_from_mandatory, false);
                        KeyboardUtils.hideKeyboard(getActivity());
                    } else if (notice.getInterval().get_type() == IntervalType.CLOSED_TO_CLOSED
                            && notice.getInterval().getTo() == null) {
                        MainApplication.getInstance().showToast(R.string.interval_to_mandatory, false);
                        KeyboardUtils.hideKeyboard(getActivity());
                    } else if (notice.getInterval().getFrom() != null && notice.getInterval().getTo() != null
                            && notice.getInterval().getFrom().isAfter(notice.getInterval().getTo())) {
                        MainApplication.getInstance().showToast(R.string.interval_from_greater_than_to, false);
                        KeyboardUtils.hideKeyboard(getActivity());
                    } else {
                        // An Other location needs non-empty text. Intracranial needs no option.
                        // Every other type needs a checked option, meaning a specific ordinal
                        // other than -1.
                        if(notice.getLocation() != null && notice.getLocation().getType() != null){
                            if(notice.getLocation() instanceof BleedingLocationOther){
                                if(locationDetails.getText().length() > 0){
                                    ((BleedingLocationOther) notice.getLocation()).setDetails(locationDetails.getText().toString());
                                }else{
                                    locationDetails.setError(getString(R.string.error_field_required));
                                    locationDetails.requestFocus();
                                    return;
                                }
                            }else if(! (notice.getLocation() instanceof BleedingLocationIntracranial) &&
                                notice.getLocation().getSpecificOrdinal() == -1){
                                for(RadioButton radioButton : locationButtons){
                                    // An empty error string marks each radio. The checked-change
                                    // listener clears these marks on the next pick.
                                    radioButton.setError("");
                                }
                                MainApplication.getInstance().showToast(R.string.treatment_notice_checkbox_selection_required, false);
                                KeyboardUtils.hideKeyboard(getActivity());
                                return;
                            }

                            // The checkbox values are copied into the notice before the details
                            // check. A missing-details failure therefore leaves them set on the
                            // in-memory notice without storing it.
                            notice.setTraumatic(tf_traumatic.isChecked());
                            notice.getConsequences().setTransfusion(tf_transfusion.isChecked());
                            notice.getConsequences().setOperation(tf_operation.isChecked());
                            notice.getConsequences().setAdmission(tf_admission.isChecked());

                            if (details.getText().length() > 0) {
                                notice.setDetails(details.getText().toString());
                                // The edited notice is stored first, and the form is dismissed
                                // only after that.
                                MainApplication.getInstance().getModelStore().updateNotice(notice);
                                dismissNotice();
                            } else {
                                details.setError(getString(R.string.error_field_required));
                                details.requestFocus();
                            }
                        } else {
                            ((TextView) locationName.getSelectedView()).setError("");
                            MainApplication.getInstance().showToast(R.string.treatment_notice_spinner_selection_required, false);

                            KeyboardUtils.hideKeyboard(getActivity());
                        }
                    }
                } else {
                    MainApplication.getInstance().showToast(R.string.interval_both_mandatory, false);
                    KeyboardUtils.hideKeyboard(getActivity());
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete stores a NO_BLEEDING notice in place of the bleeding one rather than
                // removing it, then closes the form.
                MainApplication.getInstance().getModelStore().updateNotice(new NoticeV2No(NoticeV2.Type.NO_BLEEDING));
                dismissNotice();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, which needs the notice to be set already.
        notice = getArguments().getParcelable(NOTICE_KEY);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The first pick creates a closed-to-closed range. Save will then require both ends.
        if(notice.getInterval() == null){
            notice.setInterval(new DateInterval());
            notice.getInterval().set_type(IntervalType.CLOSED_TO_CLOSED);
        }

        if (pickerTarget == Direction.FROM) {
            // Adds one to the dialog's zero-based month to get Joda's month numbering.
            notice.getInterval().setFrom(new LocalDate(year, month + 1, day));
            intervalFromView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getFrom()));
        } else if (pickerTarget == Direction.TO) {
            notice.getInterval().setTo(new LocalDate(year, month + 1, day));
            intervalToView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getTo()));
        }
        // Reset so a later callback with no pending target changes nothing.
        pickerTarget = Direction.NONE;
    }
}
