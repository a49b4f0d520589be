/*
 * Holds a RecyclerView as one list row and gives it its own MedicationDoseAdapter built with the
 * supplied callback; setItems hands a day's medication entries to that adapter as its doses.
 */
package com.taltenor.apps.carexs.views;

import android.support.v7.widget.RecyclerView;

import com.taltenor.apps.carexs.adapters.MedicationDoseAdapter;
import com.taltenor.apps.carexs.model.core.MeasurementCallback;
import com.taltenor.apps.carexs.model.core.MedicationEntry;

import java.util.ArrayList;

public class DayListViewHolder extends RecyclerView.ViewHolder {
    private final MedicationDoseAdapter adapter;

    public DayListViewHolder(RecyclerView view, MeasurementCallback callback) {
        super(view);

        adapter = new MedicationDoseAdapter(callback);
        view.setAdapter(adapter);
    }

    public void setItems(ArrayList<MedicationEntry> items) {
        adapter.setDoses(items);
    }
}
