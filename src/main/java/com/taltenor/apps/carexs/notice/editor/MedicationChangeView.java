/*
 * An editable row for one medication-change notice. setNotice binds a NoticeV2MedicationChange and
 * fills the name, remarks and date fields from it. After that, text watchers and the date dialog
 * write each edit straight back into that same object. Both date fields share one callback,
 * onDateSet, and pendingBound records which bound the open dialog is for. validate checks the
 * interval and the name and reports the first problem it finds, while updateNotice copies the text
 * fields into the notice. setNotice must run before any user edit, because every listener
 * dereferences notice.
 */
package com.taltenor.apps.carexs.notice.editor;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.DateInterval;
import com.taltenor.apps.carexs.model.json.IntervalType;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicationChange;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;
import com.balysv.materialripple.MaterialRippleLayout;

import org.joda.time.LocalDate;

class MedicationChangeView extends LinearLayout
        implements DatePickerDialog.OnDateSetListener {

    /**
     * The model being edited, held by reference, so edits made here show up in the object the
     * caller passed to setNotice.
     */
    private NoticeV2MedicationChange notice;

    private TextView medicationNameView;
    private TextView remarksView;
    private TextView intervalFromView;
    private TextView intervalToView;
    private MaterialRippleLayout deleteButton;
    /**
     * Which interval bound the open date dialog will set. It is set to FROM or TO just before the
     * dialog is shown and reset to NONE after onDateSet runs.
     */
    private BaseNoticeFragment.Direction pendingBound = BaseNoticeFragment.Direction.NONE;

    public MedicationChangeView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_tn_v2_medication_change, this);

        setupMedicationNameField();

        setupRemarksField();

        setupIntervalFrom(context);

        setupIntervalTo(context);

        setupDeleteButton();
    }

    private void setupIntervalTo(final Context context) {
        intervalToView = (TextView) findViewById(R.id.tn_interval_to);

        intervalToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the picker on the stored end date, or on today when there is none.
                // Android's picker counts months 0 to 11 while Joda counts 1 to 12, hence the -1:
                // a March date has Joda month 3 and is passed to the dialog as 2.
                LocalDate currentDate = (notice.getInterval() != null && notice.getInterval().getTo() != null) ? notice.getInterval().getTo() : new LocalDate();
                pendingBound = BaseNoticeFragment.Direction.TO;
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        MedicationChangeView.this, currentDate.getYear(), currentDate.getMonthOfYear() - 1, currentDate.getDayOfMonth());

                datePickerDialog.show();
            }
        });
    }

    private void setupIntervalFrom(final Context context) {
        intervalFromView = (TextView) findViewById(R.id.tn_interval_from);

        intervalFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Works like the end-date field, but is seeded from and targets the start bound.
                LocalDate currentDate = (notice.getInterval() != null && notice.getInterval().getFrom() != null) ? notice.getInterval().getFrom() : new LocalDate();
                pendingBound = BaseNoticeFragment.Direction.FROM;
                DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                        MedicationChangeView.this, currentDate.getYear(), currentDate.getMonthOfYear() - 1, currentDate.getDayOfMonth());

                datePickerDialog.show();
            }
        });
    }

    private void setupDeleteButton() {
        deleteButton = (MaterialRippleLayout) findViewById(R.id.deleteItemButton);
    }

    private void setupRemarksField() {
        remarksView = (TextView) findViewById(R.id.tn_remarks);
        // Saved-state restore is off, so the text shown comes from setNotice rather than from
        // Android restoring the view.
        remarksView.setSaveEnabled(false);

        remarksView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field stores null in the notice rather than an empty string.
                if (remarksView.length() > 0) {
                    notice.setRemarks(remarksView.getText().toString());
                } else {
                    notice.setRemarks(null);
                }
            }
        });
    }

    private void setupMedicationNameField() {
        medicationNameView = (TextView) findViewById(R.id.tn_medication_name);
        medicationNameView.setSaveEnabled(false);

        medicationNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // As with remarks, empty text is stored as a null name.
                if (medicationNameView.length() > 0) {
                    notice.setMedicationName(medicationNameView.getText().toString());
                } else {
                    notice.setMedicationName(null);
                }
            }
        });
    }

    public NoticeV2MedicationChange getNotice() {
        return notice;
    }

    public void setNotice(NoticeV2MedicationChange notice) {
        // Assigned before the setText calls, because setText fires the text watchers, which write
        // into notice. A null value leaves the matching field as it was.
        this.notice = notice;

        if(notice.getMedicationName() != null){
            medicationNameView.setText(notice.getMedicationName());
        }
        if(notice.getRemarks() != null){
            remarksView.setText(notice.getRemarks());
        }
        if(notice.getInterval() != null && notice.getInterval().getFrom() != null)
            intervalFromView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getFrom()));
        if(notice.getInterval() != null && notice.getInterval().getTo() != null)
            intervalToView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getTo()));

    }

    /**
     * Checks run in a fixed order and only the first failure is reported: missing start date, then
     * an invalid interval, then an empty name. Returns true only when all pass, and in that case
     * also turns empty remarks into null.
     */
    public boolean validate() {
        boolean retVal = false;

        if (notice.isMissingStartingInterval()) {
            showMessage(R.string.interval_from_mandatory);
        } else if (notice.isIntervalInvalid()) {
            showMessage(R.string.interval_from_greater_than_to);
        } else if (medicationNameView.getText().length() == 0) {
            medicationNameView.setError(getContext().getString(R.string.error_field_required));
            medicationNameView.requestFocus();
        } else {
            if (remarksView.getText().length() <= 0) {

                notice.setRemarks(null);
            }
            retVal = true;
        }

        return retVal;
    }

    private void showMessage(int message) {
        MainApplication.getInstance().showToast(message, false);
    }

    public void updateNotice() {
        // The name is copied even when empty, giving an empty string. Remarks are copied only when
        // non-empty, so otherwise an earlier remark stays in the notice.
        notice.setMedicationName(medicationNameView.getText().toString());
        if (remarksView.getText().length() > 0) {
            notice.setRemarks(remarksView.getText().toString());
        }
    }

    public void hideSeparator() {
        View separator = findViewById(R.id.dashedLineSeparator);

        separator.setVisibility(GONE);
    }

    public MaterialRippleLayout getDeleteItemButton() {
        return deleteButton;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        // The interval is created on the first picked date, with type CLOSED_TO_OPT_CLOSED.
        if (notice.getInterval() == null) {
            notice.setInterval(new DateInterval());
            notice.getInterval().set_type(IntervalType.CLOSED_TO_OPT_CLOSED);
        }

        if (pendingBound == BaseNoticeFragment.Direction.FROM) {
            // Converts the picker's 0-based month back to Joda's 1-based month, so picker month 2
            // becomes 3 (March).
            notice.getInterval().setFrom(new LocalDate(year, monthOfYear + 1, dayOfMonth));
            intervalFromView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getFrom()));
        } else if (pendingBound == BaseNoticeFragment.Direction.TO) {
            notice.getInterval().setTo(new LocalDate(year, monthOfYear + 1, dayOfMonth));
            intervalToView.setText(MedicationFormatter.getInstance().formatDate(notice.getInterval().getTo()));
        }
        // Resetting to NONE means a later callback that has no new click behind it changes neither
        // bound.
        pendingBound = BaseNoticeFragment.Direction.NONE;
    }
}
