/*
 * Edits a medication-changes notice that holds several change entries, each shown as a
 * MedicationChangeView row inside noticesLayout. The changes list and the rows are kept in step:
 * adding or removing a row adds or removes the same object in the list, and on save the list is
 * written back into the notice. Because the fragment is retained, changes outlives the view, so
 * onCreateView rebuilds the rows from it instead of reloading the notice. Saving stores the notice
 * through the model store and dismisses the editor; deleting stores a no-medication-change notice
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
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.MedicationChangesNotice;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2MedicationChange;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;

public class MedicationChangesNoticeFragment extends BaseNoticeFragment {

    /**
     * Notice being edited, read from the arguments in onCreate; onCreateView depends on it being
     * set by then.
     */
    private MedicationChangesNotice notice;
    /**
     * Model store taken from the application in the constructor, so the application instance must
     * exist before the fragment is created.
     */
    private MeasurementSession repository;

    /**
     * Working list of change entries in row order. It is null until onCreateView first fills it; a
     * non-null value later means the rows should be rebuilt from it.
     */
    private ArrayList<NoticeV2MedicationChange> changes;

    /**
     * Packs the notice and the new flag into the arguments and retains the instance, so fields
     * such as changes survive a configuration change.
     */
    public static MedicationChangesNoticeFragment newInstance(MedicationChangesNotice notice, boolean isNew) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(NOTICE_KEY, notice);
        arguments.putBoolean(IS_NEW_KEY, isNew);

        MedicationChangesNoticeFragment fragment = new MedicationChangesNoticeFragment();
        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);
        return fragment;
    }

    public MedicationChangesNoticeFragment() {
        repository = MainApplication.getInstance().getModelStore();
    }

    /**
     * Used when the notice has no entries yet: it starts the list with one blank change so the
     * editor never opens empty.
     */
    private void addInitialChange(final ViewGroup changesLayout) {
        changes = new ArrayList<>();
        changes.add(new NoticeV2MedicationChange());
        addChangeView(changes.get(0), changesLayout, true);
    }

    /**
     * The first row gets no delete button, so the list always keeps at least one entry; every
     * other row removes its own entry from both the list and the layout.
     */
    private void bindRemoveButton(final MedicationChangeView changeView, final ViewGroup layout, boolean isFirst) {
        MaterialRippleLayout deleteButton = changeView.getDeleteItemButton();

        if (isFirst) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the entry bound to this row by reference.
                    NoticeV2MedicationChange notice = null;
                    for (NoticeV2MedicationChange n: changes) {
                        if (changeView.getNotice() == n) {
                            notice = n;
                            break;
                        }
                    }
                    changes.remove(notice);
                    layout.removeView(changeView);
                }
            });
        }
    }

    /**
     * Creates a row for one entry, adds it at the end of the layout and wires its delete button;
     * isFirst controls both the hidden separator and the hidden delete button.
     */
    private void addChangeView(final NoticeV2MedicationChange notice, final ViewGroup layout, boolean isFirst) {
        MedicationChangeView changeView = new MedicationChangeView(getContext());
        changeView.setNotice(notice);
        // The first row has no separator above it.
        if (isFirst) {
            changeView.hideSeparator();
        }
        layout.addView(changeView);
        bindRemoveButton(changeView, layout, isFirst);
    }

    /**
     * Fills the list from the notice's stored entries in order, and index 0 becomes the first row,
     * which cannot be deleted.
     */
    private void loadChanges(final ViewGroup changesLayout) {
        changes = new ArrayList<>();
        for (int i = 0; i < notice.getCompoundNotices().length; i++) {
            NoticeV2MedicationChange n = notice.getCompoundNotices()[i];
            changes.add(n);
            addChangeView(n, changesLayout, isFirstPosition(i));
        }
    }

    /**
     * New entries are always appended as non-first rows, so each gets a separator and a working
     * delete button.
     */
    private void setupAddButton(View view) {
        Button button = (Button) view.findViewById(R.id.addNoticeButton);
        final ViewGroup layout = (ViewGroup) view.findViewById(R.id.noticesLayout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeV2MedicationChange change = new NoticeV2MedicationChange();
                changes.add(change);
                addChangeView(change, layout, false);
            }
        });
    }

    /**
     * Rebuilds the rows for the retained list after the view is recreated, keeping the original
     * order and the first-row handling.
     */
    private void restoreChangeViews(final ViewGroup changesLayout) {
        for (int i = 0; i < changes.size(); i++) {
            addChangeView(changes.get(i), changesLayout, isFirstPosition(i));
        }
    }

    private boolean isFirstPosition(int pos) {
        return pos == 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tn_v2_medication_change,
                container, false);
        bindViews(view);
        titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(notice.getType()));

        final ViewGroup layout = (ViewGroup) view.findViewById(R.id.noticesLayout);

        // There are three starting cases: a retained list from an earlier view, the stored entries
        // of an existing notice, or a single blank entry.
        if (changes != null) {
            restoreChangeViews(layout);
        } else if (notice.hasNotices()) {
            loadChanges(layout);
        } else {
            addInitialChange(layout);
        }

        setupAddButton(view);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean valid = true;

                // Every row is checked even after one fails, and each valid row copies its input
                // into its entry through updateNotice. The cast assumes the layout holds only
                // MedicationChangeView rows.
                for (int i = 0; i<layout.getChildCount(); i++) {
                    MedicationChangeView changeView = (MedicationChangeView) layout.getChildAt(i);
                    if (changeView.validate()) {
                        changeView.updateNotice();
                    } else {
                        valid = false;
                    }
                }

                KeyboardUtils.hideKeyboard(getActivity());
                // Only when all rows pass is the list copied into an array and set on the notice;
                // for example, three rows give a three-element compoundNotices array in row order.
                if (valid) {
                    NoticeV2MedicationChange[] compoundNotices = new NoticeV2MedicationChange[changes.size()];
                    changes.toArray(compoundNotices);
                    notice.setCompoundNotices(compoundNotices);

                    repository.updateNotice(notice);
                    dismissNotice();
                }
            }
        });

        // Deleting does not simply drop the notice: it stores a NoticeV2No of type
        // NO_MEDICATION_CHANGE in its place.
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                repository.updateNotice(new NoticeV2No(NoticeV2.Type.NO_MEDICATION_CHANGE));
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
