/*
 * Shows one DayGroup as a vertical list of medication rows. The constructor builds a private
 * adapter and a horizontal divider decoration once, and bind swaps in a new section and redraws.
 * Each row becomes a MedicationRowHolder whose name, risk marker and schedule cells come from the
 * section's MedicationRow, and only the last row gets a rounded background.
 */
package com.taltenor.apps.carexs.views;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltenor.apps.carexs.dialogs.KeyboardUtils;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.core.DayGroup;
import com.taltenor.apps.carexs.model.core.MeasurementCallback;
import com.taltenor.apps.carexs.model.core.MedicationRow;

public class MedicationSectionHolder extends org.zakariya.stickyheaders.b_2.d {
    private MedicationSectionAdapter adapter;

    public MedicationSectionHolder(View view, int columnCount, MeasurementCallback clickListener) {
        super(view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.tileRecyclerView);

        // Create an adapter for the medication rows of this section
        adapter = new MedicationSectionAdapter(columnCount, clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new HorizontalDividerDecoration(ContextCompat.getDrawable(view.getContext(), R.drawable.separator_horizontal_line)));
    }

    /**
     * setSection only stores the reference, so the adapter is notified here to redraw its rows.
     */
    public void bind(DayGroup section) {
        adapter.setSection(section);
        adapter.notifyDataSetChanged();
    }

    /**
     * getItemCount reads the section, so bind must run before the inner list lays out; until then
     * section is null.
     */
    private static class MedicationSectionAdapter extends RecyclerView.Adapter {
        final private int columnCount;
        final private MeasurementCallback clickListener;

        private DayGroup section;
        /**
         * Filled in createItem from resources; a holder is always created before it is bound, so
         * both are set before bindItem reads them.
         */
        private float cornerRadius;
        private int backgroundColor;

        private MedicationSectionAdapter(int columnCount, MeasurementCallback clickListener) {
            this.columnCount = columnCount;
            this.clickListener = clickListener;
        }

        private void setSection(DayGroup section) {
            this.section = section;
        }

        @Override
        public int getItemCount() {
            return section.getRows().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((MedicationRowHolder) holder, position);
        }

        public void bindItem(MedicationRowHolder holder, int position) {
            MedicationRow medicationSchedule = section.getRows().get(position);
            holder.getNameText().setText(medicationSchedule.getName());

            // The risk marker follows the row's required flag.
            holder.getRiskIndicator().setVisibility(medicationSchedule.isRequired() ? View.VISIBLE : View.GONE);

            // Hands the row's sub-rows to the inner grid adapter, which fills the schedule cells.
            holder.getTableAdapter().setSchedules(medicationSchedule.getSubRows());

            // Only the last row gets a rounded shape built from the corner radius. Other rows get
            // a plain colour, which also replaces any rounded background a recycled holder kept
            // from an earlier last position.
            if (position == getItemCount() - 1)
                holder.itemView.setBackground(KeyboardUtils.createRoundedBackground(0, cornerRadius, backgroundColor));
            else
                holder.itemView.setBackgroundColor(backgroundColor);
        }

        public MedicationRowHolder createItem(ViewGroup parent, int viewType) {
            cornerRadius = parent.getResources().getDimension(R.dimen.corner_radius);
            backgroundColor = ContextCompat.getColor(parent.getContext(), R.color.colorLightBackground);
            return new MedicationRowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medication_list, parent, false), columnCount, clickListener);
        }
    }
}
