/*
 * Panel that shows one CoaguChek measurement: strip code, lot expiry, patient and operator IDs,
 * the INR value with its therapeutic range, and the measurement time. Missing or mismatched fields
 * are marked with a dash, the fail icon or the not-OK colour. showMeasurement fills the views and
 * sets hasDataErrors when a key field is missing, but it never clears the flag, so callers reset
 * it with setHasDataErrors. Call setTherapeuticRange before showMeasurement so that the range text
 * and the INR colour use it.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.RocheCoaguChekMeasurement;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;

import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class MeasurementPanelRocheProView extends LinearLayout {


    protected Drawable passIcon;
    protected Drawable failIcon;
    protected int notOkColor;
    protected int normalTextColor;
    protected Locale locale;
    protected boolean hasDataErrors;
    private TextView stripIdTextView;
    private TextView lotExpirationTextView;
    private TextView patientIdTextView;
    private TextView operatorIdTextView;
    private TextView inrValueTextView;
    private TextView inrRangeTextView;
    private TextView measurementDateTextView;
    private TherapeuticRange therapeuticRange;
    private DateTimeFormatter dateTimeFormatter;

    public MeasurementPanelRocheProView(Context context) {
        super(context);
        init();
    }

    public MeasurementPanelRocheProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MeasurementPanelRocheProView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MeasurementPanelRocheProView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    protected void init() {

        // Icons and colours load even in the layout editor, but inflation and view lookups run
        // only outside it. showMeasurement therefore needs a run-time instance.
        passIcon = android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.icon_check_pass);
        failIcon = android.support.v7.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.icon_check_fail);

        notOkColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorNotOK);
        normalTextColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorNormalText);

        if(!isInEditMode()) {

            locale = MainApplication.getInstance().getLocale();

            inflate(getContext(), R.layout.panel_measurement_roche_pro, this);

            if(!isInEditMode()) {
                locale = MainApplication.getInstance().getLocale();
            }

            dateTimeFormatter = DateTimeFormat.forPattern("dd MMM yyyy - HH:mm").withLocale(locale);

            stripIdTextView = (TextView) findViewById(R.id.stripIdTextView);
            lotExpirationTextView = (TextView) findViewById(R.id.lotExpirationTextView);
            patientIdTextView = (TextView) findViewById(R.id.patientIdTextView);
            operatorIdTextView = (TextView) findViewById(R.id.operatorIdTextView);
            inrValueTextView = (TextView) findViewById(R.id.inrValueTextView);
            inrRangeTextView = (TextView) findViewById(R.id.inrRangeTextView);
            measurementDateTextView = (TextView) findViewById(R.id.measurementDateTextView);

        }
    }

    public void showMeasurement(RocheCoaguChekMeasurement measurement, String patientId, String operatorId) {

        // A code of 0 is treated as having no strip ID and counts as a data error.
        if (measurement.getCode() != 0) {
            stripIdTextView.setText(String.valueOf(measurement.getCode()));
            stripIdTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, passIcon, null);

        } else {
            hasDataErrors = true;
            stripIdTextView.setText("-");
            stripIdTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, failIcon, null);
        }

        // These first values are replaced below: the patient line by the check against patientId,
        // and the operator line again when an operator is present.
        patientIdTextView.setText(measurement.getPatient());
        operatorIdTextView.setText(measurement.getOperator());

        // A missing expiry shows a dash but does not count as a data error.
        if (measurement.getExpiry() != null) {
            lotExpirationTextView.setText(MedicationFormatter.getInstance().formatDate(measurement.getExpiry()));

        } else {
            lotExpirationTextView.setText("-");
        }

        if (measurement.getValue() != null) {
            inrValueTextView.setText(String.valueOf(measurement.getInrText()));
            // The INR is coloured here with whatever range is set; the same colouring runs again
            // below when a range is present.
            inrValueTextView.setTextColor(MedicationFormatter.getInstance().rangeColor(measurement.getValue(), therapeuticRange));
        } else {
            hasDataErrors = true;
            inrValueTextView.setText("-");
        }

        if (measurement.getDateTime() != null) {
            measurementDateTextView.setText(dateTimeFormatter.print(measurement.getDateTime()));
            // Clears any fail icon left over from an earlier measurement that had no time.
            measurementDateTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        } else {
            hasDataErrors = true;
            measurementDateTextView.setText("-");
            measurementDateTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, failIcon, null);
        }

        //set the data in views.
        if (measurement.getPatient() == null) {
            //the device reported no patient ID
            hasDataErrors = true;
            // The order matters: a missing device patient ID takes precedence over a missing
            // system patient, and the patientId argument is only tested for null.
            patientIdTextView.setText("-");
            patientIdTextView.setTextColor(notOkColor);
            patientIdTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, failIcon, null);
        } else if (patientId == null) {
            //the patient is not identified in the system
            hasDataErrors = true;
            patientIdTextView.setText(R.string.measurements_patient_id_does_not_match);
            patientIdTextView.setTextColor(notOkColor);
            patientIdTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, failIcon, null);

        } else {
            //both the patient ID from the device and the known patient ID exist
            patientIdTextView.setText(measurement.getPatient());
            patientIdTextView.setTextColor(normalTextColor);
            // The pass state restores the normal colour, undoing the not-OK colour from an earlier
            // failing measurement.
            patientIdTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, passIcon, null);
        }

        if (measurement.getOperator() != null) {
            operatorIdTextView.setText(measurement.getOperator());
        }

        if (therapeuticRange != null) {
            // Formats both bounds with one decimal in the app locale, so low 2 and high 3 give
            // "2.0 - 3.0".
            inrRangeTextView.setText(String.format(MainApplication.getInstance().getLocale(), "%.1f - %.1f", therapeuticRange.getLow(), therapeuticRange.getHigh()));

            if(measurement.getValue() != null) {
                inrValueTextView.setTextColor(MedicationFormatter.getInstance().rangeColor(measurement.getValue(), therapeuticRange));
            }

        } else {
            // Without a range the range text is a dash, and the INR keeps the colour set above.
            inrRangeTextView.setText("-");
        }
    }

    public boolean getHasDataErrors() {
        return hasDataErrors;
    }

    public void setHasDataErrors(boolean hasDataErrors) {
        this.hasDataErrors = hasDataErrors;
    }

    public void setTherapeuticRange(TherapeuticRange therapeuticRange) {
        this.therapeuticRange = therapeuticRange;
    }
}
