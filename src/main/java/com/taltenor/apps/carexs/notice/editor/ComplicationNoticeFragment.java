/*
 * Edits a complication notice: three symptom checkboxes, a free-text other field and a from/to
 * date interval. onCreate takes the notice from the arguments, and onCreateView fills the views
 * from it and wires the listeners. The save button runs validate, then copies the checkbox and
 * text values into the notice and passes it to the model store. Dates take a separate path: each
 * interval view sets pickerTarget and opens a DatePickerDialog, and onDateSet writes the chosen
 * date straight into the notice at the end pickerTarget names. The delete button stores a
 * NoticeV2No of type NO_COMPLICATION instead of the edited notice.
 */
package com.taltenor.apps.carexs.notice.editor;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.IntervalType;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2Complication;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;

import org.joda.time.LocalDate;

public class ComplicationNoticeFragment extends BaseNoticeFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Puts the notice under NOTICE_KEY, where onCreate reads it back, and the isNew flag under
     * IS_NEW_KEY. Retaining the instance keeps complication and pickerTarget alive across
     * configuration changes while the view is rebuilt.
     */
    public static ComplicationNoticeFragment newInstance(NoticeV2Complication notice, boolean isNew) {
        Bundle args = new Bundle();
        args.putParcelable(NOTICE_KEY, notice);
        args.putBoolean(IS_NEW_KEY, isNew);

        ComplicationNoticeFragment fragment = new ComplicationNoticeFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    private NoticeV2Complication complication;

    private TextView fromView;
    private TextView toView;
    private CheckBox feverBox;
    private CheckBox diarrheaBox;
    private CheckBox vomitingBox;
    /**
     * Says which interval end the open date picker fills. The from and to click handlers set it
     * just before showing the dialog, and onDateSet resets it to NONE, so a callback arriving
     * while it is NONE changes nothing.
     */
    private Direction pickerTarget = Direction.NONE;

    /**
     * A click on any of the three checkboxes clears the error marks that validate puts on all
     * three, so the marks go away as soon as the user touches a symptom.
     */
    private void setupErrorClearing() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feverBox.setError(null);
                diarrheaBox.setError(null);
                vomitingBox.setError(null);
            }
        };

        feverBox.setOnClickListener(onClickListener);
        diarrheaBox.setOnClickListener(onClickListener);
        vomitingBox.setOnClickListener(onClickListener);
    }

    // On any error a toast is shown and all checkboxes are marked.
    private boolean validate() {
        // A non-null errorMessage only flags that a check failed; the toast text comes from
        // errorResourceId. The checks below run in order, and only the first failure is reported.
        String errorMessage = null;
        int errorResourceId = 0;

        boolean atLeastOneCheckboxSelected = feverBox.isChecked() || diarrheaBox.isChecked() || vomitingBox.isChecked();
        // A missing interval, or a closed interval with neither end set, reports both ends as
        // required. A missing from date is checked next, then a missing to date, which is only
        // required for CLOSED_TO_CLOSED intervals.
        if (complication.getInterval() == null || (complication.getInterval().get_type() == IntervalType.CLOSED_TO_CLOSED && complication.getInterval().getFrom() == null && complication.getInterval().getTo() == null)) {
            errorResourceId = R.string.interval_both_mandatory;
            errorMessage = "errorResourceId";
        } else if (complication.getInterval().getFrom() == null) {
            errorResourceId = R.string.interval_from_mandatory;
            errorMessage = "errorResourceId";
        } else if (complication.getInterval().get_type() == IntervalType.CLOSED_TO_CLOSED && complication.getInterval().getTo() == null) {
            errorResourceId = R.string.interval_to_mandatory;
            errorMessage = "errorResourceId";
        } else if (complication.getInterval().getFrom() != null && complication.getInterval().getTo() != null && complication.getInterval().getFrom().isAfter(complication.getInterval().getTo())) {
            errorResourceId = R.string.interval_from_greater_than_to;
            errorMessage = "errorResourceId";
        } else if (!atLeastOneCheckboxSelected) {
            errorResourceId = R.string.treatment_notice_checkbox_selection_required;
            errorMessage = "errorResourceId";
        }

        // Every failure marks all three checkboxes, even when the cause is the interval. The marks
        // are set with an empty error text, and setupErrorClearing removes them on the next
        // checkbox click.
        if (errorMessage != null) {
            MainApplication.getInstance().showToast(errorResourceId, false);
            KeyboardUtils.hideKeyboard(getActivity());
            feverBox.setError("");
            diarrheaBox.setError("");
            vomitingBox.setError("");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tn_v2_complication, container, false);
        bindViews(view);
        titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(complication.getType()));

        feverBox = (CheckBox) view.findViewById(R.id.tn_fever);
        feverBox.setChecked(complication.hasFever());
        diarrheaBox = (CheckBox) view.findViewById(R.id.tn_diarrhea);
        diarrheaBox.setChecked(complication.hasDiarrhea());
        vomitingBox = (CheckBox) view.findViewById(R.id.tn_vomiting);
        vomitingBox.setChecked(complication.isVomiting());
        // Must run after all three boxes are looked up, because the shared listener dereferences
        // every checkbox field.
        setupErrorClearing();

        // Kept as a final local because only the save handler reads it later. Its text reaches the
        // notice only on save.
        final TextView otherView = (TextView) view.findViewById(R.id.tn_other);
        if (complication.getOther() != null) {
            otherView.setText(complication.getOther());
        }

        fromView = (TextView) view.findViewById(R.id.tn_interval_from);
        if (complication.getInterval() != null && complication.getInterval().getFrom() != null) {
            fromView.setText(MedicationFormatter.getInstance().formatDate(complication.getInterval().getFrom()));
        }

        toView = (TextView) view.findViewById(R.id.tn_interval_to);
        if (complication.getInterval() != null && complication.getInterval().getTo() != null) {
            toView.setText(MedicationFormatter.getInstance().formatDate(complication.getInterval().getTo()));
        }

        fromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored from date, or on today when none is set.
                LocalDate today = new LocalDate();
                LocalDate date = today;
                if (complication.getInterval() != null && complication.getInterval().getFrom() != null) {
                    date = complication.getInterval().getFrom();
                }

                pickerTarget = Direction.FROM;
                // DatePickerDialog expects a zero-based month, so a Joda month of 3 (March) is
                // passed as 2; onDateSet adds the one back.
                DatePickerDialog picker = new DatePickerDialog(getContext(),
                        ComplicationNoticeFragment.this,
                        date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
                // Caps the selectable range at today, so the from date cannot lie in the future.
                picker.getDatePicker().setMaxDate(today.toDate().getTime());
                picker.show();
            }
        });

        // Works like the from picker but is seeded with the to date and targets TO; its maximum
        // date is also today.
        toView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDate today = new LocalDate();
                LocalDate date = today;
                if (complication.getInterval() != null && complication.getInterval().getTo() != null) {
                    date = complication.getInterval().getTo();
                }

                pickerTarget = Direction.TO;
                DatePickerDialog picker = new DatePickerDialog(getContext(),
                        ComplicationNoticeFragment.this,
                        date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
                picker.getDatePicker().setMaxDate(today.toDate().getTime());
                picker.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validate()) {
                    // Reached only after validate passes. Checkbox states and the other text are
                    // copied into the notice here, while the dates were already written by
                    // onDateSet.
                    complication.setFever(feverBox.isChecked());
                    complication.setDiarrhea(diarrheaBox.isChecked());
                    complication.setVomiting(vomitingBox.isChecked());

                    // An empty other field is stored as null rather than as an empty string.
                    if (otherView.getText().length() > 0) {
                        complication.setOther(otherView.getText().toString());
                    } else {
                        complication.setOther(null);
                    }

                    // The edited notice goes to the model store, and the editor then closes.
                    MainApplication.getInstance().getModelStore().updateNotice(complication);
                    dismissNotice();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the model store a NoticeV2No of type NO_COMPLICATION and closes the
                // editor, so the edited complication is not stored.
                MainApplication.getInstance()
                        .getModelStore()
                        .updateNotice(new NoticeV2No(NoticeV2.Type.NO_COMPLICATION));
                ComplicationNoticeFragment.this.dismissNotice();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, which dereferences complication without a null check.
        complication = getArguments().getParcelable(NOTICE_KEY);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The first chosen date creates the interval and types it CLOSED_TO_CLOSED, so validate
        // will later require both ends.
        if (complication.getInterval() == null) {
            complication.setInterval(new DateInterval());
            complication.getInterval().set_type(IntervalType.CLOSED_TO_CLOSED);
        }
        if (pickerTarget == Direction.FROM) {
            // The picker's month is zero-based, e.g. month 2 with day 15 becomes the 15th of
            // March.
            complication.getInterval().setFrom(new LocalDate(year, month + 1, day));
            fromView.setText(MedicationFormatter.getInstance().formatDate(complication.getInterval().getFrom()));
        } else if (pickerTarget == Direction.TO) {
            complication.getInterval().setTo(new LocalDate(year, month + 1, day));
            toView.setText(MedicationFormatter.getInstance().formatDate(complication.getInterval().getTo()));
        }
        // Reset so that a later callback without a fresh click cannot overwrite either end.
        pickerTarget = Direction.NONE;
    }
}
