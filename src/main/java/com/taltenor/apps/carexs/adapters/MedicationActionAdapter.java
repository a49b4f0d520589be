/*
 * Displays a list of administration records in a RecyclerView: each row is inflated from the
 * medication action layout and filled by HistoryViewHolder.bind with the record at its position,
 * and setActions swaps the whole backing list and redraws every row.
 */
package com.taltenor.apps.carexs.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.AdministrationRecord;
import com.taltenor.apps.carexs.views.HistoryViewHolder;

import java.util.ArrayList;

public class MedicationActionAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

    private ArrayList<AdministrationRecord> actions;

    public MedicationActionAdapter(ArrayList<AdministrationRecord> actions) {
        this.actions = actions;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View actionElement = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medication_action, parent, false);
        return new HistoryViewHolder(actionElement);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        holder.bind(actions.get(position));
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    /**
     * The list is kept by reference, so later edits to it show on screen only after another notify
     * call.
     */
    public void setActions(ArrayList<AdministrationRecord> actionList) {
        this.actions = actionList;
        notifyDataSetChanged();
    }

}
