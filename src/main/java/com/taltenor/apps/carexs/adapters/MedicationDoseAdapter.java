/*
 * Shows medication doses in a RecyclerView and reports a tapped dose to a MeasurementCallback.
 * Each row gets its click listener once, when its view is created. The listener looks up the dose
 * by the row's current adapter position at click time, so it stays correct after setDoses replaces
 * the list.
 */
package com.taltenor.apps.carexs.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MeasurementCallback;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.views.DoseViewHolder;

import java.util.ArrayList;

public class MedicationDoseAdapter extends RecyclerView.Adapter<DoseViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setDoses is first called.
     */
    private ArrayList<MedicationEntry> doses = new ArrayList<>();
    private final MeasurementCallback listener;

    public MedicationDoseAdapter(MeasurementCallback listener) {
        this.listener = listener;
    }

    @Override
    public DoseViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View intakeElement = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_medication_dose, parent, false);
        intakeElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = ((RecyclerView)parent).getChildAdapterPosition(view);
                // A row that was removed or is not yet laid out reports NO_POSITION, and indexing
                // doses with it (-1) would throw.
                if (position == RecyclerView.NO_POSITION) return;
                MedicationEntry dose = doses.get(position);
                // The callback is optional; with a null listener a tap does nothing.
                if (listener != null) {
                    listener.onMeasurementLoaded(dose);
                }
            }
        });
        return new DoseViewHolder(intakeElement);
    }

    @Override
    public void onBindViewHolder(DoseViewHolder holder, int position) {
        holder.bindDose(doses.get(position));
    }

    @Override
    public int getItemCount() {
        return doses.size();
    }

    public void setDoses(ArrayList<MedicationEntry> doses) {
        this.doses = doses;
        notifyDataSetChanged();
    }
}
