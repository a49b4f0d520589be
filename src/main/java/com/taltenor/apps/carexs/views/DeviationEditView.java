/*
 * Lets the user edit one Deviation's date and amount in place, writing every change straight into
 * the Deviation that setDeviation supplied. The date is picked in a DatePickerDialog limited to
 * today or earlier, and onDateSet stores it. The amount text is parsed on every change, and empty,
 * negative or unparsable text is stored as -1. validate() then reads both the Deviation and the
 * raw text to report missing or invalid values. setDeviation must be called before the user
 * touches either field.
 */
package com.taltenor.apps.carexs.views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.json.anticoagulation.v2.NoticeV2DeviationInMedicationUse;
import com.balysv.materialripple.MaterialRippleLayout;

import java.text.NumberFormat;

import org.joda.time.LocalDate;

/*
 * View used to edit a Deviation record (date and amount, with a delete button)
 */
public class DeviationEditView extends LinearLayout implements DatePickerDialog.OnDateSetListener {

    private TextView dateView;
    private TextView amountView;
    // the Deviation managed by this view
    private NoticeV2DeviationInMedicationUse.Deviation deviation;
    private MaterialRippleLayout deleteItemButton;


    public DeviationEditView(Context androidContext) {
        super(androidContext);
        init(androidContext);

    }

    private void init(Context androidContext) {
        inflate(androidContext, R.layout.view_tn_v2_deviation, this);

        // setup the DatePicker listener and DatePickerDialog
        dateView = (TextView) findViewById(R.id.tn_deviation_date);
        amountView = (TextView) findViewById(R.id.tn_deviation_amount);

        // Turning off state saving keeps the shown text tied to the Deviation from setDeviation,
        // not to text the view restores for itself.
        dateView.setSaveEnabled(false);
        dateView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // today serves both as the fallback start date and as the upper bound for
                // selection.
                LocalDate today = new LocalDate();

                LocalDate dateTime = today;
                if (deviation.getDate() != null) {
                    // if the current Deviation has a date set it in the DatePickerDialog
                    dateTime = deviation.getDate();
                }
                // show the DatePicker in a dialog for the users to select the date
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), DeviationEditView.this,
                        dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
                // Capping the picker at today's time stops the user choosing a future date.
                datePickerDialog.getDatePicker().setMaxDate(today.toDate().getTime());
                datePickerDialog.show();
            }
        });

        amountView.setSaveEnabled(false);
        // This watcher also fires when setDeviation sets the text. For example, an amount of 2.5
        // shown as "2,5" in a comma locale is parsed back as 2.5 and stored again.
        amountView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                applyAmountInput();
            }
        });
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new DecimalInputFilter(2,2);
        amountView.setFilters(filters);

        deleteItemButton = (MaterialRippleLayout) findViewById(R.id.deleteItemButton);

    }

    /**
     * Copies the typed amount into the Deviation on every text change. Empty or negative input
     * stores -1, which validate() reports. Unparsable text is logged and also stores -1.
     */
    private void applyAmountInput() {

        if (amountView.length() > 0) {
            try {
                // A comma is swapped for a dot because Float.parseFloat accepts only a dot; for
                // example "1,25" becomes "1.25", which gives 1.25.
                float inputAmount = Float.parseFloat(amountView.getText().toString().replace(',', '.'));

                if (inputAmount >= 0) {
                    // update the amount field in the current Deviation
                    deviation.setAmount(inputAmount);
                } else {
                    deviation.setAmount(-1);
                }

            } catch (NumberFormatException e) {
                Log.e("tnV2DeviationEditView", "Failed to convert input value to int: " + e.getMessage());
                deviation.setAmount(-1);
            }
        } else {
            deviation.setAmount(-1);
        }
    }

    /**
     * This view attaches no listener to the button itself, so whatever happens on delete is
     * decided by the code that fetches it.
     */
    public MaterialRippleLayout getDeleteItemButton() {
        return deleteItemButton;
    }

    public void hideDashedSeparator() {
        // The separator is looked up on demand, and the call does nothing when the layout lacks
        // it.
        View separatorView = findViewById(R.id.dashedLineSeparator);
        if ( separatorView != null ) {
            separatorView.setVisibility(View.GONE);
        }
    }

    /*
     * validate the contents
     * returns true if a date and a non-negative amount are set
     */
    public boolean validate() {
        // Every check runs even after an earlier one fails, so a missing date and a bad amount are
        // both reported in one call.
        boolean validContentForItem = true;

        if (deviation.getDate() == null) {

            MainApplication.getInstance().showToast(R.string.date_mandatory, false);
            validContentForItem = false;
        }

        // The raw text is checked first because applyAmountInput stores -1 both for empty text and
        // for negative input; only the text can tell "required" apart from "must be positive".
        if (amountView.getText().length() == 0) {
            amountView.setError(getContext().getString(R.string.error_field_required));
            amountView.requestFocus();
            validContentForItem = false;
        } else if (deviation.getAmount() < 0) {
            amountView.setError(getContext().getString(R.string.error_field_must_be_positive));
            amountView.requestFocus();
            validContentForItem = false;
        }

        return validContentForItem;
    }

    public NoticeV2DeviationInMedicationUse.Deviation getDeviation() {
        return deviation;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        // The picker's 0-based month is turned back into Joda's 1-based month, so picker month 0
        // is stored as January.
        deviation.setDate(new LocalDate(year, month + 1, day));
        dateView.setText(MedicationFormatter.getInstance().formatDate(deviation.getDate()));
    }

    /*
     * set the Deviation to manage with this view
     */
    public void setDeviation(NoticeV2DeviationInMedicationUse.Deviation aDeviation) {
        // The Deviation is held by reference, so later edits in this view change the caller's
        // object directly.
        this.deviation = aDeviation;

        // A null date leaves the date text as it is.
        if (deviation.getDate() != null) {
            dateView.setText(MedicationFormatter.getInstance().formatDate(deviation.getDate()));
        }
        // A negative amount, such as the -1 marker, is shown as empty text. That text change runs
        // the watcher, which stores -1 again.
        if (deviation.getAmount() >= 0) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            // These limits give at most two decimals and none when unneeded, so 3.0 shows as "3"
            // and 1.5 as "1.5" with the locale's decimal separator.
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setMinimumFractionDigits(0);
            amountView.setText(numberFormat.format(deviation.getAmount()));
        } else {
            amountView.setText("");
        }
    }
}
