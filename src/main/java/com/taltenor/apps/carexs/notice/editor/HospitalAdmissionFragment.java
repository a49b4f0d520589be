/*
 * Edits a hospital admission notice: specialism, hospital, reason and remarks text fields plus a
 * from/to date interval. onCreate takes the notice from the arguments, and onCreateView fills
 * every view from it. Dates are written into the notice as soon as a picker returns, through
 * pickerTarget and onDateSet, while the text fields are copied only when save passes its checks.
 * Save requires a from date, a from date not after the to date and a non-empty reason, then stores
 * the notice through the model store. Delete stores a NoticeV2No of type NO_HOSPITAL_ADMISSION
 * instead.
 */
package com.taltenor.apps.carexs.notice.editor;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.IntervalType;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2HospitalAdmission;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;

import org.joda.time.LocalDate;

public class HospitalAdmissionFragment extends BaseNoticeFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Retaining the instance keeps admission and pickerTarget across configuration changes while
     * the view is rebuilt.
     */
    public static HospitalAdmissionFragment newInstance(NoticeV2HospitalAdmission notice, boolean isNew) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(NOTICE_KEY, notice);
        arguments.putBoolean(IS_NEW_KEY, isNew);

        HospitalAdmissionFragment fragment = new HospitalAdmissionFragment();
        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);
        return fragment;
    }

    private NoticeV2HospitalAdmission admission;

    private TextView fromView;
    private TextView toView;
    /**
     * Says which interval end the open picker fills. The click handlers set it, and onDateSet
     * clears it back to NONE after use.
     */
    private Direction pickerTarget = Direction.NONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tn_v2_hospital_admission, container, false);
        bindViews(view);
        titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(admission.getType()));

        // Each text field is filled only when the notice has a value, and otherwise keeps the
        // layout's own text.
        final TextView specialismView = (TextView) view.findViewById(R.id.tn_specialism);
        if (admission.getSpecialism() != null) {
            specialismView.setText(admission.getSpecialism());
        }

        final TextView hospitalView = (TextView) view.findViewById(R.id.tn_hospital);
        if (admission.getHospital() != null) {
            hospitalView.setText(admission.getHospital());
        }

        final TextView reasonView = (TextView) view.findViewById(R.id.tn_reason);
        if (admission.getReason() != null) {
            reasonView.setText(admission.getReason());
        }

        final TextView remarksView = (TextView) view.findViewById(R.id.tn_remarks);
        if (admission.getRemarks() != null) {
            remarksView.setText(admission.getRemarks());
        }

        fromView = (TextView) view.findViewById(R.id.tn_interval_from);
        if (admission.getInterval() != null && admission.getInterval().getFrom() != null) {
            fromView.setText(MedicationFormatter.getInstance().formatDate(admission.getInterval().getFrom()));
        }

        toView = (TextView) view.findViewById(R.id.tn_interval_to);
        if (admission.getInterval() != null && admission.getInterval().getTo() != null) {
            toView.setText(MedicationFormatter.getInstance().formatDate(admission.getInterval().getTo()));
        }

        fromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the stored from date or on today, and dates after today are blocked.
                LocalDate today = new LocalDate();
                LocalDate date = today;
                if (admission.getInterval() != null && admission.getInterval().getFrom() != null) {
                    date = admission.getInterval().getFrom();
                }

                pickerTarget = Direction.FROM;
                DatePickerDialog picker = new DatePickerDialog(getContext(),
                        HospitalAdmissionFragment.this,
                        date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
                picker.getDatePicker().setMaxDate(today.toDate().getTime());
                picker.show();
            }
        });

        toView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to today when no end date is stored. Unlike the from picker, this one
                // sets no maximum date, so an end date after today can be picked.
                LocalDate date;
                if (admission.getInterval() != null && admission.getInterval().getTo() != null) {
                    date = admission.getInterval().getTo();
                } else {
                    date = new LocalDate();
                }

                pickerTarget = Direction.TO;
                new DatePickerDialog(getContext(),
                        HospitalAdmissionFragment.this,
                        date.getYear(), date.getMonthOfYear() -1, date.getDayOfMonth()
                        ).show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported: a missing interval
                // or from date, then reversed dates such as from 12 May with to 9 May, then an
                // empty reason. The to date may stay empty.
                if (admission.getInterval() == null || admission.getInterval().getFrom() == null) {
                    MainApplication.getInstance().showToast(R.string.interval_from_mandatory, false);
                    KeyboardUtils.hideKeyboard(getActivity());
                } else if (admission.getInterval().getFrom() != null && admission.getInterval().getTo() != null && admission.getInterval().getFrom().isAfter(admission.getInterval().getTo())) {
                    MainApplication.getInstance().showToast(R.string.interval_from_greater_than_to, false);
                    KeyboardUtils.hideKeyboard(getActivity());
                } else if (reasonView.getText().length() == 0) {
                    reasonView.setError(HospitalAdmissionFragment.this.getString(R.string.error_field_required));
                    reasonView.requestFocus();
                } else {
                    // Reason is required, so it is stored as typed. The optional fields are stored
                    // as null when empty rather than as empty strings.
                    admission.setReason(reasonView.getText().toString());
                    if (specialismView.getText().length() > 0) {
                        admission.setSpecialism(specialismView.getText().toString());
                    } else {
                        admission.setSpecialism(null);
                    }
                    if (hospitalView.getText().length() > 0) {
                        admission.setHospital(hospitalView.getText().toString());
                    } else {
                        admission.setHospital(null);
                    }
                    if (remarksView.getText().length() > 0) {
                        admission.setRemarks(remarksView.getText().toString());
                    } else {
                        admission.setRemarks(null);
                    }
                    // Dates already sit in the notice from onDateSet, so the whole edited notice
                    // is stored here before the editor closes.
                    MainApplication.getInstance().getModelStore().updateNotice(admission);
                    HospitalAdmissionFragment.this.dismissNotice();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance()
                .getModelStore()
                .updateNotice(new NoticeV2No(NoticeV2.Type.NO_HOSPITAL_ADMISSION));
                HospitalAdmissionFragment.this.dismissNotice();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView, which reads admission without a null check.
        admission = getArguments().getParcelable(NOTICE_KEY);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The first chosen date creates the interval and types it CLOSED_TO_OPT_CLOSED, which fits
        // save requiring only the from end.
        if (admission.getInterval() == null) {
            admission.setInterval(new DateInterval());
            admission.getInterval().set_type(IntervalType.CLOSED_TO_OPT_CLOSED);
        }

        if (pickerTarget == Direction.FROM) {
            // The picker's month is zero-based, e.g. month 4 with day 12 becomes the 12th of May.
            admission.getInterval().setFrom(new LocalDate(year, month+1, day));
            fromView.setText(MedicationFormatter.getInstance().formatDate(admission.getInterval().getFrom()));
        } else if (pickerTarget == Direction.TO) {
            admission.getInterval().setTo(new LocalDate(year, month+1, day));
            toView.setText(MedicationFormatter.getInstance().formatDate(admission.getInterval().getTo()));
        }

        // Reset so that a later callback without a fresh click cannot overwrite either end.
        pickerTarget = Direction.NONE;
    }
}
