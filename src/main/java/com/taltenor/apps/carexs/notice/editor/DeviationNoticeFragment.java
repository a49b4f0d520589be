/*
 * Edits a notice holding a list of deviations in medication use, shown as one DeviationEditView
 * per deviation inside deviationsLayout. The deviations list mirrors those child views: adding a
 * row appends to both, and deleting a row removes it from both. Save validates every row, then
 * copies the list into the notice as an array and passes the notice to the repository. Because the
 * instance is retained, deviations survives a rebuilt view, and onCreateView then redraws from
 * that list instead of rereading the notice. The first row has no delete button, so at least one
 * row stays on screen.
 */
package com.taltenor.apps.carexs.notice.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.MeasurementSession;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2DeviationInMedicationUse;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2No;
import com.taltenor.apps.carexs.notice.BaseNoticeFragment;
import com.taltenor.apps.carexs.views.DeviationEditView;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class DeviationNoticeFragment extends BaseNoticeFragment {

    /**
     * Retaining the instance is what lets the deviations field outlive a view rebuild, which
     * onCreateView checks for.
     */
    public static DeviationNoticeFragment newInstance(NoticeV2DeviationInMedicationUse notice, boolean isNew) {
        Bundle args = new Bundle();
        args.putParcelable(NOTICE_KEY, notice);
        args.putBoolean(IS_NEW_KEY, isNew);

        DeviationNoticeFragment fragment = new DeviationNoticeFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Fetched once in the constructor from the application's model store and used by both save and
     * delete.
     */
    private MeasurementSession repository;
    private NoticeV2DeviationInMedicationUse deviationUse;
    /**
     * Working copy of the deviations shown on screen. It is null until the first onCreateView,
     * then kept in the same order as the child views of deviationsLayout.
     */
    private ArrayList<NoticeV2DeviationInMedicationUse.Deviation> deviations;

    public DeviationNoticeFragment() {
        repository = MainApplication.getInstance().getModelStore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tn_v2_deviation_in_medication_use, container, false);
        bindViews(view);
        titleView.setText(MedicationFormatter.getInstance().noticeTypeLabel(deviationUse.getType()));

        final ViewGroup deviationsLayout = (ViewGroup) view.findViewById(R.id.deviationsLayout);

        // A non-null list means the view is being rebuilt for a retained instance, so the rows are
        // redrawn from it. Otherwise the list is built from the notice, or from one blank
        // deviation when the notice has none.
        if (deviations != null) {
            refreshDeviationViews(deviationsLayout);
        } else {
            if (deviationUse.hasDeviations()) {
                addDeviationViews(deviationsLayout);
            } else {
                addEmptyDeviation(deviationsLayout);
            }
        }

        Button addDeviationButton = (Button) view.findViewById(R.id.addDeviationButton);
        addDeviationButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                NoticeV2DeviationInMedicationUse.Deviation deviation = new NoticeV2DeviationInMedicationUse.Deviation();
                // A new row is never first, so it gets a separator and a working delete button.
                deviations.add(deviation);
                addDeviationView(deviation, deviationsLayout, false);
            }

        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean allValidates = true;

                // Every row is validated without stopping at the first failure, so each invalid
                // row can show its own error. The cast assumes the container holds only
                // DeviationEditView children.
                for (int i = 0; i < deviationsLayout.getChildCount(); i++) {
                    DeviationEditView deviationEditView = (DeviationEditView) deviationsLayout.getChildAt(i);

                    if (deviationEditView.validate() == false) {
                        allValidates = false;
                    }
                }

                if (allValidates) {
                    // The array follows list order: the order in which rows were added, minus any
                    // deleted rows.
                    NoticeV2DeviationInMedicationUse.Deviation[] arrayOfDeviations = new NoticeV2DeviationInMedicationUse.Deviation[deviations.size()];
                    deviations.toArray(arrayOfDeviations);
                    deviationUse.setDeviations(arrayOfDeviations);

                    repository.updateNotice(deviationUse);
                    dismissNotice();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores a NoticeV2No of type NO_DEVIATION_IN_MEDICATION_USE in place of the
                // edited notice and closes the editor.
                DeviationNoticeFragment.this.repository.updateNotice(new NoticeV2No(NoticeV2.Type.NO_DEVIATION_IN_MEDICATION_USE));
                DeviationNoticeFragment.this.dismissNotice();
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here so it exists before onCreateView, which reads deviationUse without a null
        // check.
        deviationUse = getArguments().getParcelable(NOTICE_KEY);
    }

    /**
     * Starts a fresh list with one blank deviation, shown as the first row, which cannot be
     * deleted.
     */
    private void addEmptyDeviation(ViewGroup deviationsLayout) {
        deviations = new ArrayList<>();
        NoticeV2DeviationInMedicationUse.Deviation deviation1 = new NoticeV2DeviationInMedicationUse.Deviation();
        deviations.add(deviation1);
        addDeviationView(deviation1, deviationsLayout, true);
    }

    /**
     * isFirst hides the dashed separator here and, through bindDeleteButton, the delete button.
     */
    private void addDeviationView(final NoticeV2DeviationInMedicationUse.Deviation deviation, final ViewGroup deviationsLayout, boolean isFirst) {
        final DeviationEditView deviationView = new DeviationEditView(getContext());
        deviationView.setDeviation(deviation);
        if (isFirst) deviationView.hideDashedSeparator();
        deviationsLayout.addView(deviationView);

        bindDeleteButton(deviationView, deviationsLayout, isFirst);
    }

    private void bindDeleteButton(final DeviationEditView deviationView, final ViewGroup deviationsLayout, boolean isFirst) {
        MaterialRippleLayout deleteItemButton = deviationView.getDeleteItemButton();
        if (isFirst) {
            deleteItemButton.setVisibility(View.GONE);
        } else {
            deleteItemButton.setOnClickListener(new MaterialRippleLayout.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finds the row's deviation by identity rather than by equals, then removes it
                    // from the list and the row from the layout, keeping the two in step.
                    NoticeV2DeviationInMedicationUse.Deviation removed = null;
                    Iterator<NoticeV2DeviationInMedicationUse.Deviation> iterator = deviations.iterator();

                    while (iterator.hasNext()) {
                        NoticeV2DeviationInMedicationUse.Deviation deviation = iterator.next();
                        if (deviationView.getDeviation() == deviation) {
                            removed = deviation;
                            break;
                        }
                    }

                    deviations.remove(removed);
                    deviationsLayout.removeView(deviationView);
                }
            });
        }

    }

    private void addDeviationViews(ViewGroup deviationsLayout) {
        deviations = new ArrayList<>();

        // The list holds the same objects as the notice's array, not copies, and the rows are
        // added in array order.
        for (int i = 0; i < this.deviationUse.getDeviations().length; i++) {
            NoticeV2DeviationInMedicationUse.Deviation deviation = this.deviationUse.getDeviations()[i];
            deviations.add(deviation);
            addDeviationView(deviation, deviationsLayout, isFirstIndex(i));
        }

    }

    /**
     * Only adds rows, so it relies on the freshly inflated layout being empty.
     */
    private void refreshDeviationViews(ViewGroup deviationsLayout) {
        for (int i = 0; i < deviations.size(); i++) {
            NoticeV2DeviationInMedicationUse.Deviation deviation = deviations.get(i);
            this.addDeviationView(deviation, deviationsLayout, isFirstIndex(i));
        }
    }

    private boolean isFirstIndex(int index) {
        return index == 0;
    }
}
