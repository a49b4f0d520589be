/*
 * Holds one medication row: a name, a risk marker and an inner grid of schedule cells filled by a
 * MedicationScheduleAdapter. The constructor sets up the grid and its adapter once. The owning
 * adapter then fills the name, the marker and the cell data through the three getters at bind
 * time.
 */
package com.taltenor.apps.carexs.views;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltenor.apps.carexs.adapters.MedicationScheduleAdapter;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MeasurementCallback;

public class MedicationRowHolder extends RecyclerView.ViewHolder {
    private final TextView nameText;
    private final View riskIndicator;
    private final MedicationScheduleAdapter tableAdapter;

    public MedicationRowHolder(View view, int columnCount, MeasurementCallback clickListener) {
        super(view);
        nameText = (TextView) view.findViewById(R.id.medicationName);
        riskIndicator =  view.findViewById(R.id.riskMedicationIndicator);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.medicationTable);

        // The grid has columnCount + 2 spans, and every position that is a multiple of columnCount
        // + 1 takes two spans, so each grid row is one wide first cell followed by columnCount
        // single cells. Example with columnCount 3: five spans, positions 0 and 4 take two, giving
        // rows 0 to 3 and 4 to 7.
        GridLayoutManager glm = new GridLayoutManager(view.getContext(), columnCount + 2);
        GridLayoutManager.SpanSizeLookup gsl = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return i % (columnCount + 1) == 0 ? 2 : 1;
            }
        };
        gsl.setSpanIndexCacheEnabled(true);
        glm.setSpanSizeLookup(gsl);
        recyclerView.setLayoutManager(glm);

        // Create an adapter for the medication schedule cells
        tableAdapter = new MedicationScheduleAdapter(columnCount, clickListener);
        recyclerView.setAdapter(tableAdapter);
    }

    public MedicationScheduleAdapter getTableAdapter() {
        return tableAdapter;
    }

    public TextView getNameText() {
        return nameText;
    }

    public View getRiskIndicator() {
        return riskIndicator;
    }
}
