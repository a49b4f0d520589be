/*
 * Edits a planned-vacations notice that holds several vacation entries, each shown as a
 * VacationView row inside vacationsLayout. The vacations list mirrors the rows: the add button
 * appends to both, a row's delete button removes from both, and on save the list is written into
 * the notice. Because the fragment is retained, the list survives a recreated view, and
 * onCreateView rebuilds the rows from it. Saving stores the notice through the model store and
 * dismisses the editor only when every row validates; deleting stores a no-planned-vacation notice
 * instead.
 */
package com.taltenor.apps.carexs.notice.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.MeasurementSession;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2PlannedVacation;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.VacationsNotice;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class VacationsNoticeFragment extends BaseNoticeFragment {

    /**
     * Notice being edited, read from the arguments in onCreate before onCreateView reads its type
     * and entries.
     */
    private VacationsNotice notice;
    /**
     * Model store fetched in the constructor, so the application instance must already exist.
     */
    private MeasurementSession repository;

    /**
     * Entries in row order. It is null before the first onCreateView; after that, a non-null value
     * signals that the rows must be rebuilt from it.
     */
    private ArrayList<NoticeV2PlannedVacation> vacations;

    /**
     * Retaining the instance keeps notice and vacations across configuration changes.
     */
    public static VacationsNoticeFragment newInstance(VacationsNotice notice, boolean isNew) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(NOTICE_KEY, notice);
        arguments.putBoolean(IS_NEW_KEY, isNew);

        VacationsNoticeFragment fragment = new VacationsNoticeFragment();
        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public VacationsNoticeFragment() {
        repository = MainApplication.getInstance().getModelStore();
    }

    /**
     * A notice with no entries still opens with one blank vacation row.
     */
    private void addInitialVacation(final ViewGroup vacationsLayout) {
        vacations = new ArrayList<>();
        vacations.add(new NoticeV2PlannedVacation());
        addVacationView(vacations.get(0), vacationsLayout, true);
    }

    /**
     * The first row's delete button is hidden so at least one entry always remains; every other
     * row deletes its own entry from the list and the layout.
     */
    private void bindRemoveButton(final VacationView view, final ViewGroup vacationsLayout, boolean isFirst) {
        MaterialRippleLayout deleteButton = view.getDeleteItemButton();

        if (isFirst) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the entry bound to this row by reference.
                    NoticeV2PlannedVacation vacation = null;
                    for (NoticeV2PlannedVacation n: vacations) {
                        if (view.getNotice() == n) {
                            vacation = n;
                            break;
                        }
                    }
                    vacations.remove(vacation);
                    vacationsLayout.removeView(view);
                }
            });
        }
    }

    /**
     * Appends one row to the layout; isFirst hides both the separator and the delete button.
     */
    private void addVacationView(final NoticeV2PlannedVacation vacation, final ViewGroup vacationsLayout, boolean isFirst) {
        VacationView vacationView = new VacationView(getContext());
        vacationView.setNotice(vacation);
        // The first row has no separator above it.
        if (isFirst) {
            vacationView.hideSeparator();
        }
        vacationsLayout.addView(vacationView);
        bindRemoveButton(vacationView, vacationsLayout, isFirst);
    }

    /**
     * Takes the stored entries in order, with index 0 as the first row, which cannot be deleted.
     */
    private void loadVacations(final ViewGroup vacationsLayout) {
        vacations = new ArrayList<>();
        for (int i = 0; i < notice.getCompoundNotices().length; i++) {
            NoticeV2PlannedVacation n = notice.getCompoundNotices()[i];
            vacations.add(n);
            addVacationView(n, vacationsLayout, isFirstPosition(i));
        }
    }

    /**
     * Rows added here are never first, so each gets a separator and a delete button.
     */
    private void setupAddButton(View view) {
        Button button = (Button) view.findViewById(R.id.addVacationButton);
        final ViewGroup vacationsLayout = (ViewGroup) view.findViewById(R.id.vacationsLayout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeV2PlannedVacation vacation = new NoticeV2PlannedVacation();
                vacations.add(vacation);
                addVacationView(vacation, vacationsLayout, false);
            }
        });
    }

    /**
     * Recreates the rows for the retained list, with the same order and first-row handling.
     */
    private void restoreVacationViews(final ViewGroup vacationsLayout) {
        for (int i = 0; i < vacations.size(); i++) {
            addVacationView(vacations.get(i), vacationsLayout, isFirstPosition(i));
        }
    }

    private boolean isFirstPosition(int pos) {
        return pos == 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tn_v2_planned_vacations,
                container, false);
        bindViews(view);
        titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(notice.getType()));

        final ViewGroup vacationsLayout = (ViewGroup) view.findViewById(R.id.vacationsLayout);

        // Starts from the retained list if there is one, else from the notice's stored entries,
        // else from one blank entry.
        if (vacations != null) {
            restoreVacationViews(vacationsLayout);
        } else if (notice.hasNotices()) {
            loadVacations(vacationsLayout);
        } else {
            addInitialVacation(vacationsLayout);
        }

        setupAddButton(view);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = true;

                // Each row's validate is called even after a failure, and the cast assumes every
                // child is a VacationView. This loop only validates; the saved entries are the
                // same objects the rows were bound to.
                for (int i = 0; i<vacationsLayout.getChildCount(); i++) {
                    VacationView vacationView = (VacationView) vacationsLayout.getChildAt(i);
                    if (!vacationView.validate()) {
                        valid = false;
                    }
                }

                KeyboardUtils.hideKeyboard(getActivity());
                // Only when every row passes is the list copied into an array and set on the
                // notice; for example, two rows give a two-element compoundNotices array in row
                // order.
                if (valid) {
                    NoticeV2PlannedVacation[] compoundNotices = new NoticeV2PlannedVacation[vacations.size()];
                    vacations.toArray(compoundNotices);
                    notice.setCompoundNotices(compoundNotices);

                    repository.updateNotice(notice);
                    dismissNotice();
                }
            }
        });

        // Deleting stores a NoticeV2No of type NO_PLANNED_VACATION in place of the vacations.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                repository.updateNotice(new NoticeV2No(NoticeV2.Type.NO_PLANNED_VACATION));
                dismissNotice();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notice = getArguments().getParcelable(NOTICE_KEY);
    }
}
