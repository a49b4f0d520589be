/*
 * Time picker dialog that refuses a chosen time outside a configurable minimum-to-maximum range
 * within one day. It follows the picker's time through onTimeChanged, and once the dialog is shown
 * it replaces the positive button's handler, so an out-of-range choice keeps the dialog open and
 * can show a toast instead of reporting the time.
 */
package com.taltenor.apps.carexs.dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.taltenor.apps.carexs.MainApplication;

import java.lang.reflect.Field;

public class MinMaxTimePickerDialog extends TimePickerDialog {

    private TimePicker timePicker;
    private OnTimeSetListener listener;
    private int selectedHour;
    private int selectedMinute;

    private int minHour = 0;
    private int minMinute = 0;
    private int maxHour = 23;
    private int maxMinute = 59;
    private String errorMessage = null;

    public MinMaxTimePickerDialog(Context context, OnTimeSetListener listener, int hour, int minute, boolean is24HourView) {
        super(context, listener, hour, minute, is24HourView);
        initialize(listener, hour, minute);
    }

    private void initialize(OnTimeSetListener listener, int hour, int minute) {
        // the picker is not exposed by TimePickerDialog, so it is read from the private field
        try {
            Field f1 = getClass().getSuperclass().getDeclaredField("mTimePicker");
            if (f1 != null) {
                f1.setAccessible(true);
                timePicker = (TimePicker) f1.get(this);
            }
        }
        catch(Exception e) {
        }
        this.listener = listener;
        selectedHour = hour;
        selectedMinute = minute;
        // The button exists only after the dialog is shown, so its click handler is set in the
        // show listener; this replaces the dialog's own handling of the positive button.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface view) {
                Button button = getButton(BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isValidTime(selectedHour, selectedMinute)) {
                            if (MinMaxTimePickerDialog.this.listener != null) {
                                // timePicker is null when the reflective lookup failed and is
                                // passed on as it is.
                                MinMaxTimePickerDialog.this.listener.onTimeSet(timePicker, selectedHour, selectedMinute);
                            }
                            dismiss();
                        }
                        else {
                            if (errorMessage != null) {
                                MainApplication.getInstance().showToastText(errorMessage, false);
                            }
                        }
                    }
                });
            }
        });
    }

    private boolean isValidTime(int hour, int minute) {
        // Compares hours first and minutes only on the boundary hour: with a minimum of 8:30, 8:15
        // fails and 9:05 passes; the maximum is checked the same way.
        boolean isValid = (hour >= minHour) && ((hour != minHour) || (minute >= minMinute));
        if (isValid) {
            isValid = (hour <= maxHour) && ((hour != maxHour) || (minute <= maxMinute));
        }
        return isValid;
    }

    public void setMaxTime(int hour, int minute) {
        if ((hour >= 0) && (hour <= 23)) {
            maxHour = hour;
        }
        else {
            maxHour = 23;
        }
        if ((minute >= 0) && (minute <= 59)) {
            maxMinute = minute;
        }
        else {
            maxMinute = 59;
        }
        // Values outside 0-23 and 0-59 fall back to 23 and 59; if the new maximum lies before the
        // minimum, the minimum is lowered to it, e.g. a minimum of 10:00 with setMaxTime(9, 45)
        // gives 9:45 for both.
        if ((maxHour < minHour) ||
                ((maxHour == minHour) && (maxMinute < minMinute))) {
            minHour = maxHour;
            minMinute = maxMinute;
        }
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
        selectedHour = hour;
        selectedMinute = minute;
    }
}
