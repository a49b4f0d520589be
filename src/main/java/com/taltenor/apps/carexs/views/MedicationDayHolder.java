/*
 * Shows one scheduled time slot of medication as a nested list inside a RecyclerView row. The
 * holder creates a private adapter once; bind hands it a TimeRow, which loadSchedule flattens into
 * position-keyed maps of group headers and entries. In every mode except overview, position 0 is a
 * collapsible pack header showing the time and, while collapsed, the remaining count and a group
 * summary. In administration or preparation mode, tapping an entry's care area saves the action
 * through the care services, then lowers the remaining count and redraws.
 */
package com.taltenor.apps.carexs.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.adapters2.TextViewHolder;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.MeasurementCallback;
import com.taltenor.apps.carexs.model.core.MedicationEntry;
import com.taltenor.apps.carexs.model.core.MedicationException;
import com.taltenor.apps.carexs.model.core.MedicationView;
import com.taltenor.apps.carexs.model.core.TimeRow;
import com.taltenor.apps.carexs.model.json.medication.moment.MedicationAdministrationMoment;
import com.taltenor.apps.carexs.services.ResultCallback;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Response;

public class MedicationDayHolder extends RecyclerView.ViewHolder {
    private static final String TAG = MedicationDayHolder.class.getSimpleName();

    /**
     * Created once in the constructor and reused for every TimeRow bound to this holder.
     */
    private MedicationItemAdapter adapter;

    public MedicationDayHolder(View view, MedicationView mode, boolean actionsEnabled, MeasurementCallback clickListener) {
        super(view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.tileRecyclerView);

        adapter = new MedicationItemAdapter(mode, actionsEnabled, clickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Replaces whatever time slot the holder showed before; loadSchedule clears both maps first,
     * so rows from a recycled holder do not carry over.
     */
    public void bind(TimeRow timeSchedule) {
        adapter.loadSchedule(timeSchedule);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adapter over a flattened position space with three view types: 0 for the pack header, 1 for
     * a group header and 2 for a medication entry. Positions are keys into items and headerTypes
     * rather than indexes into a list, so getItemViewType and onBindViewHolder look each position
     * up in the maps.
     */
    private static class MedicationItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final private MedicationView mode;
        private final boolean isOverview;
        final private boolean actionsEnabled;
        private final MeasurementCallback clickListener;

        /**
         * Time of the slot, shown in the pack header; null prints the no-schedule text instead.
         */
        private LocalTime scheduledTime;
        private String summary;
        /**
         * Entries still open in the slot, seeded from countMedications and lowered by one after
         * each successful administration or preparation; it drives the collapsed header text and
         * whether the slot starts expanded.
         */
        private int remaining;

        /**
         * When false, only the pack header is shown; tapping that header flips it.
         */
        private boolean expanded;
        /**
         * Entry by position; no key is shared with headerTypes, because every put in loadSchedule
         * uses the next unused index.
         */
        @SuppressLint("UseSparseArrays") private final HashMap<Integer, MedicationEntry> items = new HashMap<>();
        @SuppressLint("UseSparseArrays") private final HashMap<Integer, MedicationEntry.MedicationGroupType> headerTypes = new HashMap<>();
        private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");

        @SuppressLint("UseSparseArrays")
        private MedicationItemAdapter(MedicationView mode, boolean actionsEnabled, MeasurementCallback clickListener) {
            this.mode = mode;
            this.isOverview = mode == MedicationView.OVERVIEW;
            this.actionsEnabled = actionsEnabled;
            this.clickListener = clickListener;
        }

        private void loadSchedule(final TimeRow timeSchedule) {
            items.clear();
            headerTypes.clear();

            // Overview has no pack header, so group positions start at 0; other modes reserve
            // position 0 for it. Example, non-overview with two GDS entries, no loose group and
            // one if-needed entry: GDS header at 1, entries at 2 and 3, if-needed header at 4,
            // entry at 5.
            int idx = isOverview ? 0 : 1;

            // Each non-null group adds its header at the current index and then its entries at the
            // following indexes, in the fixed order GDS, loose, if-needed; a null group adds
            // nothing.
            if (timeSchedule.getGdsGroup() != null) {
                headerTypes.put(idx, MedicationEntry.MedicationGroupType.MEDICATION_GDS);
                idx++;
                for(MedicationEntry entry : timeSchedule.getGdsGroup().getMedications()) {
                    items.put(idx, entry);
                    idx++;
                }
            }

            if (timeSchedule.getLooseGroup() != null) {
                headerTypes.put(idx, MedicationEntry.MedicationGroupType.MEDICATION_LOOSE);
                idx++;
                for(MedicationEntry entry : timeSchedule.getLooseGroup().getMedications()) {
                    items.put(idx, entry);
                    idx++;
                }
            }

            if (timeSchedule.getIfNeededGroup() != null) {
                headerTypes.put(idx, MedicationEntry.MedicationGroupType.MEDICATION_IF_NEEDED);
                idx++;
                for(MedicationEntry entry : timeSchedule.getIfNeededGroup().getMedications()) {
                    items.put(idx, entry);
                    idx++;
                }
            }

            scheduledTime = timeSchedule.getTime();
            remaining = timeSchedule.countMedications();
            summary = MedicationFormatter.getInstance().groupLabelForFlags(timeSchedule.getGdsGroup() != null, timeSchedule.getLooseGroup() != null, timeSchedule.getIfNeededGroup() != null);
            // Overview is always expanded; other modes start collapsed only when nothing remains,
            // so a finished slot shows just its summary header.
            expanded = isOverview || remaining != 0;

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Collapsed shows only the pack header. Expanded counts every header and entry, plus
            // the pack header outside overview; the example above gives 1 + 3 + 2 = 6 positions, 0
            // to 5.
            if (!expanded)
                return 1;
            else if (isOverview)
                return items.size() + headerTypes.size();
            else
                return 1 + items.size() + headerTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the pack header only outside overview, and any key of headerTypes is a
            // group header. Every other position is bound as an entry, so it must be a key of
            // items.
            if (position == 0 && !isOverview)
                return 0;
            else if (headerTypes.containsKey(position))
                return 1;
            else
                return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own layout; type 1 casts the group-header layout's root
            // to a TextView.
            if (viewType == 0) {
                return new PackGroupHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medication_pack_group_header, parent, false));
            } else if (viewType == 1) {
                return new TextViewHolder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medication_group_header, parent, false));
            } else {
                return new MedicationItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medication, parent, false), clickListener);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder.getItemViewType() == 0) {
                Context context = holder.itemView.getContext();
                PackGroupHeaderHolder packHolder = (PackGroupHeaderHolder) holder;
                if (mode != MedicationView.OVERVIEW) {
                    // Without a scheduled time the header shows the no-schedule text instead of
                    // the HH:mm time.
                    if (scheduledTime != null)
                        packHolder.timeText.setText(TIME_FORMATTER.print(scheduledTime));
                    else
                        packHolder.timeText.setText(context.getResources().getString(R.string.medication_no_schedule));
                }

                // The remaining count and group summary appear only while collapsed; an expanded
                // header hides both.
                if (expanded) {
                    packHolder.remainingText.setVisibility(View.GONE);
                    packHolder.groupText.setVisibility(View.GONE);
                } else {
                    packHolder.remainingText.setVisibility(View.VISIBLE);
                    // Zero remaining shows the none-remaining text with the pass icon and OK
                    // colours. Otherwise it shows the count through a plurals resource with the
                    // fail icon and not-OK colours; for 3, the quantity form for three is chosen
                    // and 3 is formatted into it.
                    if (remaining == 0) {
                        packHolder.remainingText.setText(context.getResources().getString(R.string.medication_remaining_none));
                        packHolder.remainingText.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.icon_check_pass), null, null, null);
                        packHolder.remainingText.setBackground(ContextCompat.getDrawable(context, R.drawable.background9_okbkg_color));
                        packHolder.remainingText.setTextColor(ContextCompat.getColor(context, R.color.colorOK));
                    } else {
                        packHolder.remainingText.setText(context.getResources().getQuantityString(R.plurals.medication_remaining_count, remaining, remaining));
                        packHolder.remainingText.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(context, R.drawable.icon_check_fail), null, null, null);
                        packHolder.remainingText.setBackground(ContextCompat.getDrawable(context, R.drawable.background9_notokbkg_color));
                        packHolder.remainingText.setTextColor(ContextCompat.getColor(context, R.color.colorNotOK));
                    }
                    packHolder.groupText.setVisibility(View.VISIBLE);
                    packHolder.groupText.setText(summary);
                }

                // The arrow is turned -90 degrees when expanded and 90 when collapsed, so the two
                // states point opposite ways.
                packHolder.expandArrow.setRotation(expanded ? -90 : 90);

                // Toggling expanded changes getItemCount between 1 and the full count, so the
                // whole adapter is notified rather than a single item.
                packHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        expanded = !expanded;
                        notifyDataSetChanged();
                    }
                });
            } else if (holder.getItemViewType() == 1) {
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                // headerTypes has a type for this position, since getItemViewType returns 1 only
                // for its keys.
                MedicationEntry.MedicationGroupType headerType = headerTypes.get(position);
                textViewHolder.getTextView().setText(MedicationFormatter.getInstance().groupLabel(headerType));
            } else {
                final MedicationEntry entry = items.get(position);
                final MedicationItemHolder itemHolder = (MedicationItemHolder) holder;

                itemHolder.nameText.setText(MedicationFormatter.capitalize(entry.getShortName()));
                itemHolder.riskIndicator.setVisibility(entry.isRisk() ? View.VISIBLE : View.GONE);

                // findViewById returns null when the layout has no dosage view, so the text is set
                // only when one was found.
                if (itemHolder.dosageText != null) {
                    itemHolder.dosageText.setText(entry.getDosageText());
                }

                // Overview hides the dose and care area and uses -1, which fails every doseValue >
                // 0 test below. Other modes take the value from applyDoseStyle, which is given the
                // dose text view, and that same value is what gets saved.
                final float doseValue;
                if (mode == MedicationView.OVERVIEW) {
                    itemHolder.doseValueText.setVisibility(View.GONE);
                    itemHolder.careLayout.setVisibility(View.GONE);
                    doseValue = -1;
                } else {
                    doseValue = MedicationFormatter.getInstance().applyDoseStyle(entry, mode, itemHolder.doseValueText);
                    MedicationFormatter.getInstance().updateDoseIcons(entry, doseValue, mode, itemHolder.administrationIcon, itemHolder.checkmarkIcon);
                }

                // Tapping anywhere on the row reports the entry to the click listener.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onMeasurementLoaded(entry);
                    }
                });
                // Administration is offered only where it may be registered, for entries not yet
                // administered with a positive dose. A risk entry also needs the GDS group or an
                // existing verification.
                if (mode == MedicationView.ADMINISTRATION && actionsEnabled && !entry.isAdministered() && entry.canRegisterAdministration() && doseValue > 0 && (!entry.isRisk() || entry.getGroup() == MedicationEntry.MedicationGroupType.MEDICATION_GDS || entry.getVerification() != null)) {
                    // The care area is enabled on every bind because a recycled holder may still
                    // carry the disabled state set during an earlier save.
                    itemHolder.careLayout.setEnabled(true);
                    itemHolder.careLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Disabled before the request, so further taps cannot send a second
                            // save while this one is pending; the failure paths below enable it
                            // again.
                            itemHolder.careLayout.setEnabled(false);
                            MainApplication.getInstance().getCareServices().saveAdministration(entry, doseValue, new DateTime(), new ResultCallback<MedicationAdministrationMoment>() {
                                @Override
                                public void onResult(MedicationAdministrationMoment result) {
                                    Log.d(TAG, "Administer successful: " + result.toString());
                                    try {
                                        // The entry is updated first; if that throws
                                        // MedicationException, remaining stays unchanged and the
                                        // care area becomes usable again.
                                        entry.administer(result);
                                        // remaining is shared by the whole slot, so the collapsed
                                        // header count drops by one. The full rebind lets the
                                        // branches here choose again from the entry's updated
                                        // state.
                                        remaining = remaining - 1;
                                        notifyDataSetChanged();
                                        MainApplication.getInstance().showToast(R.string.medication_confirm_administration, false);
                                    } catch (MedicationException e) {
                                        Log.e(TAG, "Failed to update medication after administration (App Data Error): " + e.getMessage());
                                        itemHolder.careLayout.setEnabled(true);
                                        MainApplication.getInstance().showToast(R.string.error_data_validation_failed, true);
                                    }
                                }

                                @Override
                                public void onErrorResponse(Response error) {
                                    Log.e(TAG, "Administer failed");
                                    itemHolder.careLayout.setEnabled(true);
                                    MainApplication.getInstance().showError(TAG, error);
                                }
                            });
                        }
                    });
                } else if (mode == MedicationView.PREPARATION && actionsEnabled && !entry.isPrepared() && entry.canPrepareAdministration() && doseValue > 0) {
                    // Reached only in preparation mode, for an entry not yet prepared that can be
                    // prepared with a positive dose; unlike administration, there is no extra rule
                    // for risk entries. The save steps mirror the administration path, calling
                    // savePreparation instead.
                    itemHolder.careLayout.setEnabled(true);
                    itemHolder.careLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            itemHolder.careLayout.setEnabled(false);
                            MainApplication.getInstance().getCareServices().savePreparation(entry, doseValue, new DateTime(), new ResultCallback<MedicationAdministrationMoment>() {
                                @Override
                                public void onResult(MedicationAdministrationMoment result) {
                                    try {
                                        // The prepared moment is applied through the same
                                        // administer call used after an administration.
                                        entry.administer(result);
                                        remaining = remaining - 1;
                                        notifyDataSetChanged();
                                        MainApplication.getInstance().showToast(R.string.medication_confirm_preparation, false);
                                    } catch (MedicationException e) {
                                        Log.e(TAG, "Failed to update medication after preparation (App Data Error): " + e.getMessage());
                                        itemHolder.careLayout.setEnabled(true);
                                        MainApplication.getInstance().showToast(R.string.error_data_validation_failed, true);
                                    }
                                }

                                @Override
                                public void onErrorResponse(Response error) {
                                    Log.e(TAG, "Prepare failed");
                                    itemHolder.careLayout.setEnabled(true);
                                    MainApplication.getInstance().showError(TAG, error);
                                }
                            });
                        }
                    });
                } else if (mode != MedicationView.OVERVIEW) {
                    // Every other non-overview case, such as an entry already done or actions
                    // turned off, makes the care area open the entry through the click listener
                    // instead of saving.
                    itemHolder.careLayout.setEnabled(true);
                    itemHolder.careLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            clickListener.onMeasurementLoaded(entry);
                        }
                    });
                }

                // The separator is hidden when the next position is not an entry, because a group
                // header follows or the list ends; in the example above, positions 3 and 5 hide
                // it.
                if (items.get(position + 1) == null) {
                    itemHolder.separatorView.setVisibility(View.GONE);
                } else {
                    itemHolder.separatorView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Caches the entry row's views once per inflated view, so binding does not search the layout
     * each time.
     */
    private static class MedicationItemHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final View riskIndicator;
        private final TextView doseValueText;
        private final View checkmarkIcon;
        private final ImageView administrationIcon;
        private final TextView dosageText;
        private final View careLayout;
        private final View separatorView;

        private MedicationItemHolder(View view, MeasurementCallback clickListener) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.medicationName);
            riskIndicator =  view.findViewById(R.id.riskMedicationIndicator);
            dosageText = (TextView) view.findViewById(R.id.medicationDosage);
            doseValueText = (TextView) view.findViewById(R.id.medicationDoseValue);
            administrationIcon = (ImageView) view.findViewById(R.id.medicationAdministrationIcon);
            checkmarkIcon = view.findViewById(R.id.medicationCheckmarkIcon);
            careLayout = view.findViewById(R.id.medicationCareLayout);
            separatorView = view.findViewById(R.id.lineSeparatorView);
        }
    }

    /**
     * Caches the pack header's time, group summary, remaining count and expand arrow views.
     */
    private static class PackGroupHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView timeText;
        private final TextView groupText;
        private final TextView remainingText;
        private final ImageView expandArrow;

        private PackGroupHeaderHolder(View view) {
            super(view);

            timeText = (TextView) view.findViewById(R.id.medicationTimeText);
            groupText = (TextView) view.findViewById(R.id.medicationGroupText);
            remainingText = (TextView) view.findViewById(R.id.medicationRemainingTextView);
            expandArrow =  (ImageView) view.findViewById(R.id.medicationExpandArrow);
        }
    }
}
