/*
 * Lays out medication schedules as a grid in which each TimeCell takes a fixed block of
 * dosesPerSchedule + 1 positions: a time label first, then one slot per dose column. Position p
 * maps to schedule p / (dosesPerSchedule + 1) and to column p % (dosesPerSchedule + 1) - 1, and
 * getItemViewType, onBindViewHolder and the click handler all use this same arithmetic. View type
 * 1 is the time label, 2 is a single dose or an empty slot, and 3 is a nested list for two or more
 * doses.
 */
package com.taltenor.apps.carexs.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.adapters2.TextViewHolder;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.MeasurementCallback;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.TimeCell;
import com.taltenor.apps.carexs.views.DayListViewHolder;
import com.taltenor.apps.carexs.views.DoseViewHolder;

import java.util.ArrayList;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MedicationScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Formats schedule times as 24-hour hours and minutes, for example 08:05.
     */
    private static final DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm");
    private ArrayList<TimeCell> schedules;
    private final int dosesPerSchedule;
    private final MeasurementCallback doseListener;

    public MedicationScheduleAdapter(int dosesPerSchedule, MeasurementCallback doseListener) {
        this.dosesPerSchedule = dosesPerSchedule;
        schedules = new ArrayList<>();
        this.doseListener = doseListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Stays null for any viewType other than 1 to 3, but getItemViewType only returns those
        // values.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 1: {
                TextView item = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_medication_time, parent, false);
                holder = new TextViewHolder(item);
                break;
            }
            case 2: {
                View intakeElement = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_medication_dose, parent, false);
                intakeElement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = ((RecyclerView)parent).getChildAdapterPosition(view);
                        if (position == RecyclerView.NO_POSITION) return;
                        // With dosesPerSchedule 3, position 6 gives schedule 6 / 4 = 1 and column
                        // 6 % 4 - 1 = 1. Only the first dose is reported, because a type 2 slot
                        // holds at most one.
                        MedicationEntry dose = schedules.get(position / (dosesPerSchedule + 1)).getDoses(position % (dosesPerSchedule + 1) - 1).get(0);
                        if (doseListener != null) {
                            doseListener.onMeasurementLoaded(dose);
                        }
                    }
                });
                holder = new DoseViewHolder(intakeElement);
                break;
            }
            case 3: {
                RecyclerView nestedItem = (RecyclerView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_medication_multiple_doses, parent, false);
                // The nested list is handed the same listener as the single-dose rows.
                holder = new DayListViewHolder(nestedItem, doseListener);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimeCell schedule = schedules.get(position / (dosesPerSchedule + 1));

        switch(holder.getItemViewType()) {
            case 1: {
                TextViewHolder viewHolder = (TextViewHolder)holder;
                if (schedule.getTime() != null) {
                    viewHolder.getTextView().setText(timeFormatter.print(schedule.getTime()));
                } else {
                    // A schedule without a time shows a short placeholder string instead of a
                    // formatted time.
                    viewHolder.getTextView().setText(viewHolder.itemView.getResources().getString(R.string.medication_no_schedule_short));
                }
                break;
            }
            case 2: {
                DoseViewHolder viewHolder = (DoseViewHolder)holder;
                ArrayList<MedicationEntry> doses = schedule.getDoses(position % (dosesPerSchedule + 1) - 1);
                if (doses != null && doses.size() > 0) {
                    MedicationEntry dose = doses.get(0);
                    // Visibility is reset on every bind because a recycled holder may have been
                    // hidden earlier by an empty slot.
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.bindDose(dose);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space, so the dose columns
                    // stay aligned.
                    viewHolder.itemView.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 3: {
                DayListViewHolder viewHolder = (DayListViewHolder)holder;
                ArrayList<MedicationEntry> doses = schedule.getDoses(position % (dosesPerSchedule + 1) - 1);
                // Type 3 is only chosen for slots with more than one dose, so the else branch is
                // reached only if the data no longer matches what getItemViewType saw.
                if (doses != null && doses.size() >= 2) {
                    viewHolder.setItems(doses);
                } else {
                    throw new RuntimeException("Incorrect usage for MedicationMultipleDosesViewHolder");
                }
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        TimeCell schedule = schedules.get(position / (dosesPerSchedule + 1));
        // Column 0 of each block is the time label; with 2 doses per schedule, positions 0, 3 and
        // 6 are labels.
        if (position % (dosesPerSchedule + 1) == 0) {
            type = 1;
        } else {
            ArrayList<MedicationEntry> doses = schedule.getDoses(position % (dosesPerSchedule + 1) - 1);
            // A null or empty dose slot still gets type 2 and is shown as an invisible
            // placeholder.
            type = (doses != null && doses.size() > 1) ? 3 : 2;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Every schedule fills a full block even when it has fewer doses; 4 schedules with 2 dose
        // columns give 4 * 3 = 12 positions.
        return schedules.size()*(dosesPerSchedule + 1);
    }

    public void setSchedules(ArrayList<TimeCell> timedMeasurements) {
        this.schedules = timedMeasurements;
        notifyDataSetChanged();
    }
}
