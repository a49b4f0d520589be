/*
 * Manual INR entry screen: a date field, a time field and a vertical list of INR labels supplied
 * by InrPicker, which drives the list back through scrollToPosition. Checking the confirm box
 * locks the inputs and unlocks Save. Save writes a ManualReading to the shared MeasurementSession
 * and calls the listener. onCreateView must run before setTherapeuticRange or reset, because both
 * use views bound there, and a reading already in the store is restored into the fields when the
 * view is built.
 */
package com.taltenor.apps.carexs.measurements;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.dialogs.MinMaxTimePickerDialog;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.ManualReading;
import com.taltenor.apps.carexs.model.core.MeasurementSession;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class ManualEntryFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, InrPickerView
{
    private InrPicker picker;

    private TextView dateView;
    private TextView timeView;
    private Button saveButton;

    private CheckBox confirmCheckBox;

    private RecyclerView valuesRecycler;

    private boolean confirmed;

    private MeasurementListener listener;

    private InrLayoutManager layoutManager;

    private DateTime dateTime = new DateTime();
    private final MeasurementSession store = MainApplication.getInstance().getModelStore();

    /**
     * The picker and listener are set here rather than from arguments. Retaining the instance
     * keeps them, together with the confirmed flag and dateTime, across configuration changes.
     */
    public static ManualEntryFragment newInstance(MeasurementListener listener) {
        ManualEntryFragment fragment = new ManualEntryFragment();
        fragment.picker = new InrPicker(fragment);
        fragment.setListener(listener);
        fragment. setRetainInstance(true);
        return fragment;
    }

    private void bindCancelButton(Button cancelButton)
    {
        // Cancel clears this screen and the stored reading before the host is told, so the host
        // finds an empty store.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
                listener.onReset();
            }
        });
    }

    private void setDate(LocalDate localDate)
    {
        dateTime = dateTime.withDate(localDate);
        this.dateView.setText(MedicationFormatter.getInstance().formatDate(dateTime.toLocalDate()));
    }

    private void setTime(LocalTime localTime)
    {
        dateTime = this.dateTime.withTime(localTime);
        this.timeView.setText(MedicationFormatter.getInstance().formatTime(dateTime.toLocalTime()));
    }

    /**
     * Save works the opposite way to the other inputs: it is usable only while date, time and
     * value are locked, so a reading can be saved only after it has been confirmed.
     */
    private void setInputsEnabled(boolean enabled)
    {
        this.saveButton.setEnabled(!enabled);
        layoutManager.setScrollEnabled(enabled);
        this.timeView.setEnabled(enabled);
        this.dateView.setEnabled(enabled);
    }

    private void disableInputs()
    {
        setInputsEnabled(false);
    }

    /**
     * The box starts from the confirmed flag, so a recreated view comes back in the locked or
     * unlocked state it had before. The listener then keeps that flag and the input locks in step.
     */
    private void bindConfirmCheckBox(View fragment)
    {
        confirmCheckBox = (CheckBox)fragment.findViewById(R.id.confirmCheckBox);
        confirmCheckBox.setChecked(confirmed);
        setInputsEnabled(!confirmed);

        confirmCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmed = isChecked;

                if (isChecked)
                    disableInputs();
                else
                    enableInputs();
            }
        });
    }

    /**
     * Must run after the checkbox is bound. With no stored reading, the list is only scrolled back
     * to the picker's position, because a rebuilt RecyclerView starts at the top.
     */
    private void restoreSavedValue()
    {
        ManualReading presetReading = store.hasMeasurement() ? store.getManualMeasurement() : null;
        if (presetReading == null)
        {
            picker.notifyPosition();
            return;
        }

        dateTime = presetReading.getDateTime();
        setDate(dateTime.toLocalDate());
        setTime(dateTime.toLocalTime());
        // The stored float is turned back into tenths, e.g. 2.5 becomes 25.
        picker.setValue(Math.round(presetReading.getValue() * 10));
        // Checking the box fires the change listener when the state actually changes, which sets
        // confirmed and locks the inputs for the restored reading.
        confirmCheckBox.setChecked(true);
    }

    private void bindTimeView(View view)
    {
        timeView = (TextView)view.findViewById(R.id.tn_time);
        timeView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(timeView.getContext(), R.drawable.icon_clock), null, AppCompatResources.getDrawable(timeView.getContext(), R.drawable.icon_dropdown_arrow), null);

        setTime(dateTime.toLocalTime());

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts at the time already chosen and uses a 24-hour clock.
                MinMaxTimePickerDialog dialog = new MinMaxTimePickerDialog(getContext(), ManualEntryFragment.this, dateTime.getHourOfDay(), dateTime.getMinuteOfHour(), true);
                DateTime now = new DateTime();
                // Only when the chosen date is today does the dialog get the current hour and
                // minute as its maximum and an error text. On earlier dates any time is accepted.
                if (dateTime.toLocalDate().equals(now.toLocalDate())) {
                    dialog.setMaxTime(now.getHourOfDay(), now.getMinuteOfHour());
                    dialog.setErrorMessage(getString(R.string.date_and_time_may_not_be_in_the_future));
                }
                dialog.show();
            }
        });
    }

    private void enableInputs()
    {
        setInputsEnabled(true);
    }

    private void bindDateView(View view)
    {
        dateView = (TextView)view.findViewById(R.id.tn_date);
        dateView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(dateView.getContext(), R.drawable.icon_measurements_calendar), null, AppCompatResources.getDrawable(dateView.getContext(), R.drawable.icon_dropdown_arrow), null);

        setDate(dateTime.toLocalDate());

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joda months run from 1 to 12, while DatePickerDialog months run from 0 to 11,
                // hence the - 1.
                DatePickerDialog dialog = new DatePickerDialog(getContext(), ManualEntryFragment.this, dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
                // The maximum is the start of today in milliseconds, which keeps future dates out
                // of the calendar.
                dialog.getDatePicker().setMaxDate(new LocalDate().toDate().getTime());
                dialog.show();
            }
        });
    }

    private void bindSaveButton(View view)
    {
        saveButton = (Button)view.findViewById(R.id.saveButton);
        // Save starts disabled until the checkbox confirms the reading.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    float value = picker.getValue();

                    ManualReading reading = new ManualReading(value, dateTime);

                    store.setMeasurement(reading);
                    listener.onSaved();

                    // Disabled again after saving, so the same reading cannot be sent twice unless
                    // the box is unchecked and checked again.
                    saveButton.setEnabled(false);
                }
                catch (NumberFormatException e)
                {
                    throw new RuntimeException("Invalid inr value");
                }
            }
        });
    }

    private void bindValuesRecycler(View fragmentView)
    {
        valuesRecycler = (RecyclerView)fragmentView.findViewById(R.id.inrValuesRecyclerView);
        valuesRecycler.setHasFixedSize(true);

        layoutManager = new InrLayoutManager(getContext());
        // A confirmed reading keeps its list frozen from the start.
        layoutManager.setScrollEnabled(!confirmed);
        valuesRecycler.setLayoutManager(layoutManager);

        valuesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only when a fling or drag has settled is the first visible row snapped to and
                // passed to the picker. The selected value is therefore the label two rows below
                // that top row.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int position = manager.findFirstVisibleItemPosition();
                    recyclerView.smoothScrollToPosition(position);
                    picker.setPosition(position);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The adapter shares the picker's label list.
        RecyclerView.Adapter adapter = new InrAdapter(picker.getLabels());
        valuesRecycler.setAdapter(adapter);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        ViewGroup fragmentView = (ViewGroup)inflater.inflate(R.layout.fragment_measurements_manual_entry, container, false);

        // The save button and the layout manager have to exist before bindConfirmCheckBox calls
        // setInputsEnabled, and the checkbox has to exist before restoreSavedValue, so these calls
        // keep this order.
        bindSaveButton(fragmentView);
        bindCancelButton((Button)fragmentView.findViewById(R.id.cancelButton));
        bindValuesRecycler(fragmentView);
        bindTimeView(fragmentView);
        bindDateView(fragmentView);
        bindConfirmCheckBox(fragmentView);
        restoreSavedValue();


        return fragmentView;
    }


    /**
     * Called by the host when its treatment-settings request returns. The adapter is redrawn so
     * every row is recolored against the new range.
     */
    public void setTherapeuticRange(TherapeuticRange range)
    {
        picker.setRange(range);

        RecyclerView.Adapter adapter = valuesRecycler.getAdapter();
        adapter.notifyDataSetChanged();

        // A reading that is already stored keeps its value. Otherwise the list jumps to the middle
        // of the range.
        if (!store.hasMeasurement())
            picker.selectMidpoint();
    }

    /**
     * Sets date and time to now, unlocks the inputs, moves the picker to its target (range
     * midpoint, or 3.0 without a range) and clears the stored reading.
     */
    void reset()
    {
        setDate(new LocalDate());
        setTime(new LocalTime());

        confirmed = false;
        // Unchecking fires the listener only if the box was checked. The explicit save-button and
        // scrolling lines below cover the case where it was already unchecked.
        confirmCheckBox.setChecked(false);
        saveButton.setEnabled(false);

        layoutManager.setScrollEnabled(true);

        picker.applyTarget();

        store.clearMeasurement();
    }

    public void setListener(MeasurementListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returning false from canScrollVertically stops the list from responding to vertical drags
     * while the reading is confirmed.
     */
    private class InrLayoutManager extends LinearLayoutManager
    {
        boolean scrollEnabled = true;

        InrLayoutManager(Context context)
        {
            super(context);
        }

        void setScrollEnabled(boolean enabled)
        {
            scrollEnabled = enabled;
        }

        @Override
        public boolean canScrollVertically()
        {
            return scrollEnabled;
        }
    }

    /**
     * Part of InrPickerView, so a value set in the picker moves this list.
     */
    @Override
    public void scrollToPosition(int position) {
        valuesRecycler.scrollToPosition(position);
    }

    class InrAdapter extends RecyclerView.Adapter
    {
        private ArrayList<String> labels;

        InrAdapter(ArrayList<String> labels)
        {
            this.labels = labels;
        }

        private int getColor(int color)
        {
            return ContextCompat.getColor(ManualEntryFragment.this.getContext(), color);
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateValueHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindValue((InrViewHolder)holder, position);
        }

        public class InrViewHolder extends RecyclerView.ViewHolder
        {
            TextView valueText;

            public InrViewHolder(TextView v)
            {
                super(v);
                valueText = v;
            }
        }

        /**
         * Padding rows have code 0 and so fail isInRange, but their labels are blank. Colors are
         * applied only once a range is known.
         */
        public void bindValue(InrViewHolder viewHolder, int position)
        {
            viewHolder.valueText.setText(labels.get(position));
            if (picker.getRange() != null)
                viewHolder.valueText.setTextColor(picker.isInRange(position) ?
                        getColor(R.color.colorOK) :
                        getColor(R.color.colorNotOK));
        }

        public InrViewHolder inflateValueHolder(ViewGroup parent, int viewType) {

            // create a new view
            TextView v = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inr_picker_text_view, parent, false);

            InrViewHolder vh = new InrViewHolder(v);
            return vh;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // DatePicker months start at 0, so 1 is added for Joda.
        setDate(new LocalDate(year, monthOfYear + 1, dayOfMonth));

        // on today's date a time in the future is replaced by the current time
        DateTime now = new DateTime();
        // The negated condition is true when the chosen time is later than now. With now at 10:15,
        // a chosen 10:20 has the same hour and minute 20 > 15, so the time is moved to 10:15. A
        // chosen 09:50 is left alone.
        if (dateTime.toLocalDate().equals(now.toLocalDate()) &&
                !(dateTime.getHourOfDay() <= now.getHourOfDay() && (dateTime.getHourOfDay() != now.getHourOfDay() || dateTime.getMinuteOfHour() <= now.getMinuteOfHour())))
            setTime(now.toLocalTime());
    }

        @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        // The seconds become 0. A future time on today is prevented only by the limit set on the
        // dialog in bindTimeView.
        setTime(new LocalTime(hourOfDay, minute));
    }
}
