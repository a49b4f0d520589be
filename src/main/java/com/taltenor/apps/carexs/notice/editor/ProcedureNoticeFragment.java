/*
 * Edits a single medical-procedure notice. The performer is chosen from a spinner, the procedure
 * and instructions are typed as text, and the date is picked from a dialog. Performer and date are
 * written into the notice as soon as they are chosen, while the two text fields are copied in only
 * on save. Saving checks date, performer and procedure text in that order and stops at the first
 * one missing; otherwise it stores the notice through the model store and dismisses the editor.
 * Deleting stores a no-medical-procedure notice instead. The fragment is also the date dialog's
 * listener, so onDateSet updates both the notice and the date label.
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
import android.widget.Spinner;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicalProcedure;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.LocalDate;

public class ProcedureNoticeFragment extends BaseNoticeFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Notice being edited, read from the arguments in onCreate and then changed in place by the
     * spinner, the date dialog and the save handler.
     */
    private NoticeV2MedicalProcedure procedure;
    /**
     * Kept as a field because onDateSet, which runs outside onCreateView, has to refresh it.
     */
    private TextView dateText;

    /**
     * Packs the notice and the new flag into the arguments and retains the instance across
     * configuration changes.
     */
    public static ProcedureNoticeFragment newInstance(NoticeV2MedicalProcedure notice, boolean isNew) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(NOTICE_KEY, notice);
        arguments.putBoolean(IS_NEW_KEY, isNew);

        ProcedureNoticeFragment fragment = new ProcedureNoticeFragment();
        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tn_v2_medical_procedure, container, false);
        bindViews(view);

        titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(procedure.getType()));

        final Spinner spinner = (Spinner) view.findViewById(R.id.tn_performer);
        // Copies the names into a new ArrayList because the list returned by Arrays.asList cannot
        // grow, then appends the no-selection label as the last item.
        List<String> performers = new ArrayList<>(Arrays.asList(MedicationFormatter.getInstance().getPerformerNames()));
        performers.add(getString(R.string.treatment_notice_spinner_no_selection));

        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_item_treatment_notice, android.R.id.text1, performers) {
            // The trailing "no selection" entry is only shown as the initial hint
            @Override
            public int getCount() {
                // With three performer names the backing list has four items but the count is
                // three, so the hint at index 3 never appears in the dropdown.
                return super.getCount() - 1;
            }
        };
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is used as a Performer ordinal, which relies on the names coming in
                // enum order. The hint's position equals values().length, so selecting it is
                // ignored and the performer stays unset.
                if ((position >= 0) && (position<NoticeV2MedicalProcedure.Performer.values().length))
                    procedure.setPerformer(NoticeV2MedicalProcedure.Performer.values()[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selects the stored performer by its ordinal, or the hidden hint at index getCount() when
        // none is set.
        if (procedure.getPerformer() != null) {
            spinner.setSelection(procedure.getPerformer().ordinal());
        } else {
            spinner.setSelection(spinnerAdapter.getCount());
        }

        final TextView procedureText = (TextView) view.findViewById(R.id.tn_procedure);
        if (procedure.getProcedure() != null) {
            procedureText.setText(procedure.getProcedure());
        }

        final TextView instructionsText = (TextView) view.findViewById(R.id.tn_instructions);
        if (procedure.getInstructions() != null) {
            instructionsText.setText(procedure.getInstructions());
        }

        //XXX Date - Wybór daty
        dateText = (TextView) view.findViewById(R.id.tn_date);
        // The label keeps its layout text until a date exists.
        if (procedure.getDate() != null) {
            dateText.setText(MedicationFormatter.getInstance().formatDate(procedure.getDate()));
        }
        dateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the picker on the stored date, or on today when none is set.
                LocalDate d;
                if (procedure.getDate() != null) {
                    d = procedure.getDate();
                } else {
                    d = new LocalDate();
                }
                // DatePickerDialog months run from 0 to 11 while LocalDate months run from 1 to
                // 12, so March (3) is passed as 2.
                new DatePickerDialog(getContext(), ProcedureNoticeFragment.this, d.getYear(), d.getMonthOfYear() - 1, d.getDayOfMonth()).show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date and performer are checked on the notice itself, since they are set when
                // chosen, while the procedure is checked on its text field.
                if (procedure.getDate() == null) {
                    MainApplication.getInstance().showToast(R.string.date_mandatory, false);
                    KeyboardUtils.hideKeyboard(getActivity());
                } else if (procedure.getPerformer() == null) {
                    ((TextView) spinner.getSelectedView()).setError("");
                    MainApplication.getInstance().showToast(R.string.treatment_notice_spinner_selection_required, false);
                    KeyboardUtils.hideKeyboard(getActivity());
                } else if (procedureText.getText().length() == 0) {
                    // An empty procedure marks the field with an error and moves focus to it
                    // instead of showing a toast.
                    procedureText.setError(getString(R.string.error_field_required));
                    procedureText.requestFocus();
                } else {
                    procedure.setProcedure(procedureText.getText().toString());
                    // Blank instructions are stored as null rather than as an empty string.
                    if (instructionsText.getText().length() > 0) {
                        procedure.setInstructions(instructionsText.getText().toString());
                    } else {
                        procedure.setInstructions(null);
                    }

                    MainApplication.getInstance().getModelStore().updateNotice(procedure);
                    dismissNotice();
                }
            }
        });

        // Deleting stores a NoticeV2No of type NO_MEDICAL_PROCEDURE in place of the procedure.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().getModelStore().updateNotice(new NoticeV2No(NoticeV2.Type.NO_MEDICAL_PROCEDURE));
                dismissNotice();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        procedure = getArguments().getParcelable(NOTICE_KEY);
    }

    // XXX DatePickerDialog.OnDateSetListener
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Turns the picker's 0-based month back into LocalDate's 1-based month; for example, 11
        // becomes December.
        procedure.setDate(new LocalDate(year, monthOfYear + 1, dayOfMonth));
        dateText.setText(MedicationFormatter.getInstance().formatDate(procedure.getDate()));
    }
}
