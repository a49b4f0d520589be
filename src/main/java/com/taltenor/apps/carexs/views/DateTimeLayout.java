/*
 * Base layout for subclasses that show a dose value, an hour, a minute and a date. Each of the
 * four constructors passes its arguments to LinearLayout and then runs init. init builds a date
 * formatter in the application's locale and looks up the four text views by id. Subclasses read
 * the protected fields after construction, and can override init because it is protected.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class DateTimeLayout extends LinearLayout {
    /**
     * Prints the full weekday name on one line and the day, full month name and four-digit year on
     * the next, using the locale that the application instance returns when init runs.
     */
    protected DateTimeFormatter dateFormatter;

    protected TextView doseValueView;
    protected TextView hoursView;
    protected TextView minutesView;
    protected TextView dateView;

    public DateTimeLayout(Context context) {
        super(context);
        init(context);
    }

    public DateTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DateTimeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DateTimeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        dateFormatter = DateTimeFormat.forPattern("EEEE\ndd MMMM yyyy").withLocale(MainApplication.getInstance().getLocale());

        doseValueView  = (TextView) findViewById(R.id.medicationDoseValue);
        hoursView = (TextView) findViewById(R.id.hoursTextView);
        minutesView = (TextView) findViewById(R.id.minutesTextView);
        dateView = (TextView) findViewById(R.id.dateTextView);
    }
}
