/*
 * Builds a sectioned medication timeline with sticky day headers, in which every section holds
 * exactly one item. Sections run in order: an optional changes tile, then either a single title
 * tile or one section per DayGroup, then an optional status tile. f counts these sections and b
 * picks the tile type from a section index. The setters update fields and the hasChanges and
 * hasStatus flags, then call l with the affected section index, or g. Day sections find their
 * DayGroup by subtracting the changes offset from the section index.
 */
package com.taltenor.apps.carexs.adapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.DayGroup;
import com.taltenor.apps.carexs.model.core.MeasurementCallback;
import com.taltenor.apps.carexs.model.core.MeasurementsCallback;
import com.taltenor.apps.carexs.model.core.MedicationChange;
import com.taltenor.apps.carexs.views.MedicationSectionHolder;
import com.taltenor.apps.carexs.views.StickyDayHeaderViewHolder;

import java.util.ArrayList;

import org.zakariya.stickyheaders.b_2;

public class MedicationTimelineAdapter extends b_2 {


    /**
     * Holds the single text view of the title tile.
     */
    private static class TextTileHolder extends b_2.d {
        private final TextView textView;

        private TextTileHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Holds the two text views of the status tile, filled from statusHistory and latestMoment.
     */
    private static class StatusTileHolder extends b_2.d {
        private final TextView statusHistoryView;
        private final TextView latestMomentView;

        private StatusTileHolder(View itemView) {
            super(itemView);
            statusHistoryView = (TextView) itemView.findViewById(R.id.medicationStatusHistory);
            latestMomentView = (TextView) itemView.findViewById(R.id.medicationLatestMoment);
        }
    }

    /**
     * changesLayout is the clickable area; the text and count views are refilled on each bind.
     */
    private static class ChangesTileHolder extends b_2.d {
        private final TextView changesText;
        private final TextView changesCount;
        private final View changesLayout;

        private ChangesTileHolder(View itemView) {
            super(itemView);
            changesLayout = itemView.findViewById(R.id.medicationChangesLayout);
            changesText = (TextView) itemView.findViewById(R.id.medicationChangesText);
            changesCount = (TextView) itemView.findViewById(R.id.medicationChangesCount);
        }
    }

    /**
     * One DayGroup per day section, indexed by section index minus the changes offset.
     */
    private ArrayList<DayGroup> events;
    /**
     * Null after reset or when setChanges is given null; a null list with hasChanges set shows the
     * failure text instead of a count.
     */
    private ArrayList<MedicationChange> changes;
    /**
     * When non-null, a single title tile replaces all day sections in both f and b.
     */
    private String title = null;
    private boolean hasChanges = false;
    private boolean hasStatus = false;
    private String statusHistory = null;
    private String latestMoment = null;
    private final MeasurementsCallback changesListener;
    private final MeasurementCallback doseListener;
    private final int medicationId;

    public MedicationTimelineAdapter(int medicationId,
                                     MeasurementsCallback changesListener,
                                     MeasurementCallback doseListener) {
        this.medicationId = medicationId;
        this.changesListener = changesListener;
        this.doseListener = doseListener;
    }

    @Override
    public b_2.d c(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View textTile = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_text_tile, parent, false);
            return new TextTileHolder(textTile);
        } else if (viewType == 2) {
            View changesTile = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_medication_changes_tile, parent, false);
            ChangesTileHolder changeHolder = new ChangesTileHolder(changesTile);
            // Attached once per created holder and reading the current changes field, so it
            // follows later setChanges calls. A null or empty list is ignored on click.
            changeHolder.changesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (changes != null && changes.size() > 0) {
                        changesListener.onMeasurementsLoaded(changes);
                    }
                }
            });
            return changeHolder;
        } else if (viewType == 3) {
            View statusTile = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_medication_status_tile, parent, false);
            return new StatusTileHolder(statusTile);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_medication_list_tile, parent, false);
            return new MedicationSectionHolder(view, medicationId, doseListener);
        } else {
            throw new RuntimeException("onCreateItemViewHolder - invalid itemType");
        }
    }

    @Override
    public b_2.c_2 d(ViewGroup parent, int headerType) {
        return new StickyDayHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medication_tile_header, parent, false), medicationId);
    }

    @Override
    public void a(b_2.c_2 holder, int headerPosition, int headerType) {
        // With a changes tile present, header 1 maps to events index 0.
        int baseIndex = hasChanges ? 1 : 0;
        DayGroup group = events.get(headerPosition - baseIndex);
        StickyDayHeaderViewHolder day = (StickyDayHeaderViewHolder)holder;
        day.setGroupTitle(MedicationFormatter.getInstance().groupLabel(group.getGroup()));
        day.setSelectedDate(group.getDate());
    }

    @Override
    public int d(int headerPosition) {
        // Each section holds exactly one item, the tile itself.
        return 1;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void a(b_2.d holder, int headerPosition, int itemPosition, int itemType) {
        if (itemType == 1) {
            TextTileHolder textTile = (TextTileHolder)holder;
            textTile.textView.setText(title);
            return;
        } else if (itemType == 2) {
            ChangesTileHolder changesTile = (ChangesTileHolder)holder;
            // A null list with hasChanges set means setChanges was given null, so a failure
            // message replaces the count.
            if (changes != null) {
                changesTile.changesText.setText(changesTile.changesText.getResources().getString(R.string.medication_change_highlight));
                changesTile.changesCount.setVisibility(View.VISIBLE);
                changesTile.changesCount.setText(String.format("%d", changes.size()));
            } else {
                changesTile.changesText.setText(changesTile.changesText.getResources().getString(R.string.error_operation_failed));
                changesTile.changesCount.setVisibility(View.GONE);
            }
            return;
        } else if (itemType == 3) {
            StatusTileHolder statusTile = (StatusTileHolder)holder;
            statusTile.statusHistoryView.setText(statusHistory);
            statusTile.latestMomentView.setText(latestMoment);
            return;
        } else if (itemType == 4) {
            MedicationSectionHolder section = (MedicationSectionHolder)holder;
            int baseIndex = !hasChanges ? 0 : 1;
            section.bind(events.get(headerPosition - baseIndex));
            return;
        } else {
            throw new RuntimeException("onBindItemViewHolder - Invalid itemType");
        }
    }

    public void setTitle(String medicationName) {
        title = medicationName;
        if (hasStatus) {
            // setting title makes the middle part a single section; when a status tile exists it
            // is last, so the title sits at f()-2, otherwise at f()-1.
            l(f()-2);
        } else {
            l(f()-1);
        }
    }

    public void setChanges(ArrayList<MedicationChange> changes) {
        this.changes = changes;
        // Only a null or non-empty list adds the changes tile at section 0. An empty list leaves
        // hasChanges as it was, so zero changes add no tile.
        if (changes == null || changes.size() > 0) {
            hasChanges = true;
            l(0);
        }
    }

    public void setStatusHistory(String statusHistory) {
        this.statusHistory = statusHistory;
        // The status tile is added once, when both statusHistory and latestMoment are set, by
        // whichever setter comes second. It then becomes the last section, f()-1.
        if (!hasStatus && latestMoment != null) {
            hasStatus = true;
            l(f()-1);
        }
    }

    public void setEvents(ArrayList<DayGroup> events) {
        this.events = events;
        // Replacing the events can change many sections at once, so this ends with g rather than l
        // on one index.
        g();
    }

    @Override
    public int f() {
        // A changes tile, no title, 3 day groups and a status tile give 1 + 3 + 1 = 5 sections;
        // setting a title would collapse the middle part to 1.
        return (hasChanges ? 1 : 0) + (title != null ? 1 : (events != null ? events.size() : 0)) + (hasStatus ? 1 : 0);
    }

    // 2 = changes tile, 3 = status tile, 1 = title tile, 4 = medication day section
    @Override
    public int b(int headerPosition, int itemPosition) {
        // The checks run in order: changes, status, then title or day. With both flags set, no
        // title and 5 sections, section 0 is type 2, section 4 is type 3 and sections 1 to 3 are
        // type 4.
        return (hasChanges && headerPosition == 0) ? 2 :
                ((hasStatus && headerPosition == f()-1) ? 3 : (title != null ? 1 : 4));
    }

    @Override
    public boolean e(int headerPosition) {
        // Only day sections, type 4, give true; the changes, status and title tiles give false.
        return b(headerPosition, 0) == 4;
    }

    public void setLatestMoment(String latestMoment) {
        this.latestMoment = latestMoment;
        // Mirrors setStatusHistory, so the order in which these two setters are called does not
        // matter.
        if (!hasStatus && statusHistory != null) {
            hasStatus = true;
            l(f()-1);
        }
    }

    public int getMedicationId() {
        return medicationId;
    }

    /**
     * Clears every field that f and b depend on, so f returns 0 until new data is set.
     */
    public void reset() {
        events = null;
        changes = null;
        hasChanges = false;
        title = null;
        statusHistory = null;
        latestMoment = null;
        hasStatus = false;
        g();
    }
}
