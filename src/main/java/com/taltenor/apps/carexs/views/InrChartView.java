/*
 * Line chart of INR lab measurements, with the selected value and its date shown in text views
 * above it. Callers pass DailyInrRecord lists to addTreatments or setTreatmentData, which turn
 * each lab value that has an INR reading into an entry. Each entry's X is its minutes from a base
 * measurement time. The shared DateAxisFormatter keeps that base time so it can turn X back into
 * dates. Call setTherapeuticRangeAndLimit before supplying data, because the range colours each
 * point and the limit line is drawn only while data is being set.
 */
package com.taltenor.apps.carexs.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltenor.apps.carexs.MainApplication;
import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.MedicationFormatter;
import com.taltenor.apps.carexs.model.core.DailyInrRecord;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;
import com.taltenor.apps.carexs.model.json.inr.INRLabValue;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class InrChartView extends LinearLayout {

    private DateTimeFormatter dateFormatter;
    private TreatmentLineChart chart;
    /**
     * Accumulated records. addTreatments appends to this list and redraws from the whole of it, so
     * repeated calls add to the plotted data rather than replace it; clear empties it.
     */
    private ArrayList<DailyInrRecord> treatments = new ArrayList<DailyInrRecord>();
    private float lineWidth;
    private Locale locale;
    private TextView valueTextView;
    private TextView dateTextView;
    private DateAxisFormatter axisFormatter;
    /**
     * Y value of the dashed limit line, or null for no line. It is set only by
     * setTherapeuticRangeAndLimit and cleared by clear.
     */
    private Float limitValue;

    public InrChartView(Context context) {
        super(context);
        init();
    }

    public InrChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InrChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public InrChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private DateTime getMeasuredDateTime(INRLabValue labValue) {
        // Takes the time of the measurement at the lab value's trusted index, not that of the
        // first measurement in the array.
        return labValue.getInrMeasurements()[labValue.getTrustedMeasurementIndex()].getMeasuredAt().getDateTime();
    }

    private void init() {
        inflate(getContext(), R.layout.view_inr_chart, this);

        chart = (TreatmentLineChart) findViewById(R.id.inrLineChart);
        valueTextView = (TextView) findViewById(R.id.inrValueTextView);
        dateTextView = (TextView) findViewById(R.id.inrDateTextView);

        // In the layout editor only the inflation and view lookups run. The locale, formatters,
        // listeners and chart styling are set up only at run time.
        if(!isInEditMode()) {

            lineWidth = getContext().getResources().getDimension(R.dimen.inr_line_width);
            locale = MainApplication.getInstance().getLocale();
            // This pattern puts day and month on the first line of the date label and the year on
            // a second line.
            dateFormatter = DateTimeFormat.forPattern("dd MMM\nyyyy").withLocale(locale);

            chart.setPinchZoom(false);
            chart.setDoubleTapToZoomEnabled(false);
            chart.setDescription(null);
            chart.getLegend().setEnabled(false);
            chart.setNoDataText(getContext().getString(R.string.inr_overview_no_values));
            chart.setNoDataTextColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorNormalText));

            chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

            chart.getAxisLeft().setAxisMinimum(0);

            axisFormatter = new DateAxisFormatter(locale);
            chart.getXAxis().setValueFormatter(axisFormatter);

            chart.getAxisRight().setEnabled(false);

            chart.animateY(500);

            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {

                    if(valueTextView.getVisibility() != View.VISIBLE) {
                        valueTextView.setVisibility(View.VISIBLE);
                    }

                    int selectedColor = colorFor(e.getY());
                    valueTextView.setTextColor(selectedColor);
                    // Shows one decimal in the app locale, so 2.46 appears as 2.5.
                    valueTextView.setText(String.format(locale, "%.1f", e.getY()));

                    // The entry's data object is the INRLabValue attached to it in
                    // setTreatmentData.
                    INRLabValue labValue = (INRLabValue) e.getData();

                    if(dateTextView.getVisibility() != View.VISIBLE) {
                        dateTextView.setVisibility(View.VISIBLE);
                    }

                    dateTextView.setText(dateFormatter.print(getMeasuredDateTime(labValue)));

                }

                @Override
                public void onNothingSelected() {
                    // Do nothing.
                }
            });

            chart.setOnChartGestureListener(new OnChartGestureListener() {
                @Override
                public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

                }

                @Override
                public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

                }

                @Override
                public void onChartLongPressed(MotionEvent me) {

                }

                @Override
                public void onChartDoubleTapped(MotionEvent me) {

                }

                @Override
                public void onChartSingleTapped(MotionEvent me) {

                }

                @Override
                public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

                }

                @Override
                public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                    // The visible X range is in minutes, so 24*60*150 = 216000 is 150 days.
                    // Narrower views label day and month; wider ones label the month only.
                    axisFormatter.useDayFormat = chart.getVisibleXRange() < 24 * 60 * 150;
                }

                @Override
                public void onChartTranslate(MotionEvent me, float dX, float dY) {

                }
            });

            dateTextView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    // The rounded background needs the laid-out height for its radius, so it is
                    // built on the first layout pass and then kept. A height of 60 gives a radius
                    // of 30, which makes a pill shape.
                    if(dateTextView.getBackground() == null) {
                        GradientDrawable gradient = new GradientDrawable();
                        gradient.setColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorGrayBackground));
                        gradient.setCornerRadius(dateTextView.getHeight() / 2);

                        dateTextView.setBackground(gradient);
                    }
                }
            });

        }

    }

    public int colorFor(float inr) {
        // The colour depends on the range stored in the chart. Points already plotted keep the
        // colour worked out when setTreatmentData last ran.
        return MedicationFormatter.getInstance().rangeColor(inr, chart.getInrTherapeuticRange());
    }

    public void clear() {
        treatments.clear();
        chart.setInrTherapeuticRange(null);
        limitValue = null;
        chart.clear();
        valueTextView.setVisibility(GONE);
        dateTextView.setVisibility(GONE);
    }

    public void setNoDataText(int noDataMessageResource) {
        chart.setNoDataText(getContext().getString(noDataMessageResource));
        chart.invalidate();
    }

    public void setTherapeuticRangeAndLimit(TherapeuticRange therapeuticRangeForJSONAPI, float limit) {
        chart.setInrTherapeuticRange(therapeuticRangeForJSONAPI);
        // The limit is kept only when a range is given and the limit is not negative; with a range
        // and a limit of -1 no line is drawn. The change shows at the next setTreatmentData.
        limitValue = therapeuticRangeForJSONAPI != null && limit >= 0 ? limit : null;
    }

    public void addTreatments(ArrayList<DailyInrRecord> treatments) {
        this.treatments.addAll(treatments);
        setTreatmentData(this.treatments);
    }

    public void highlightTreatment(int treatmentIndex) {
        // Indices outside the record list are ignored rather than thrown.
        if (treatmentIndex >= 0 && treatmentIndex < treatments.size()) {
            DailyInrRecord treatment = treatments.get(treatmentIndex);

            // Needs at least one lab value and a base time from an earlier setTreatmentData. The
            // record's first lab value picks the point.
            if (treatment.getInrLabValues().size() > 0 && axisFormatter.baseTime != null) {
                DateTime timeStamp = getMeasuredDateTime((INRLabValue) treatment.getInrLabValues().get(0));
                // Recomputes the same minute offset that was used as X when the entries were
                // built, so the highlight lands on that record's entry.
                int entryIndex = Minutes.minutesBetween(axisFormatter.baseTime, timeStamp).getMinutes();
                int dataSetIndex = 0;
                chart.highlightValue(entryIndex, dataSetIndex);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The height is fixed at half the width when the width is exact and the height is free or
        // has room. Width 1000 with AT_MOST 800 gives height 500. With AT_MOST 400, or with an
        // exact height, the given specs are passed on unchanged.
        if ((widthMode == MeasureSpec.EXACTLY && widthSize > 0) && (heightMode != MeasureSpec.EXACTLY) && (heightMode == MeasureSpec.UNSPECIFIED || (heightMode == MeasureSpec.AT_MOST && widthSize / 2 <= heightSize))) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(widthSize / 2, MeasureSpec.EXACTLY));

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        }
    }

    public void setTreatmentData(ArrayList<DailyInrRecord> treatments) {

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<Integer> validINRColors = new ArrayList<>();

        // Keep the base time to be able to calculate a float offset later on.
        DateTime baseTime = null;

        // Iterate through the treatments backwards.
        for(int t = treatments.size() - 1; t >= 0; t--) {

            DailyInrRecord treatment = treatments.get(t);

            // Iterate through all values backwards.
            for(int i = treatment.getInrLabValues().size() - 1; i >= 0; i--) {

                INRLabValue labValue = (INRLabValue) treatment.getInrLabValues().get(i);

                // Venous punctures without an INR reading are skipped, so they produce neither an
                // entry nor a colour.
                if(!labValue.isVenousPunctureWithoutINR()) {

                    float inr = labValue.getTrustedMeasurementINR();

                    DateTime measuredAt = getMeasuredDateTime(labValue);

                    float xValue = 0;

                    // The first value reached, which is the last lab value of the last record,
                    // becomes the base time with X 0. Each later value gets its signed minute
                    // difference from it; a value two days earlier gets -2880.
                    if(baseTime != null) {
                        xValue = Minutes.minutesBetween(baseTime, measuredAt).getMinutes();
                    }
                    else {
                        baseTime = measuredAt;
                    }

                    Entry entry = new Entry(xValue, inr, labValue);

                    int validINRColor = colorFor(inr);

                    entries.add(entry);
                    // Colours are kept parallel to the entries, one per point, for
                    // setCircleColors.
                    validINRColors.add(validINRColor);
                }
            }
        }

        if(entries.size() > 0) {

            LineDataSet dataSet = new LineDataSet(entries, "INR Measurements");
            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
            dataSet.setLineWidth(lineWidth);

            dataSet.setDrawCircleHole(false);
            dataSet.setCircleRadius(1.5f * lineWidth);

            dataSet.setCircleColors(validINRColors);
            dataSet.setColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorMeasurementsPrimary));


            LineData lineData = new LineData(dataSet);

            // Clears any maximum set for an earlier range so that the axis fits the new data
            // before the range check below.
            chart.getAxisLeft().resetAxisMaximum();
            chart.setData(lineData);

            // Highlights the last entry added, which is the first lab value of the first record.
            Entry viewportEntry = entries.get(entries.size() - 1);
            chart.highlightValue(viewportEntry.getX(), 0);

            // Never zoom in further than five days, or the whole range if it is shorter.
            float maximumZoomValue = 24 * 60 * 5;
            // If the data spans only 3 days, the minimum visible range becomes the full 4320
            // minutes.
            if(maximumZoomValue >= chart.getVisibleXRange()) {
                maximumZoomValue = chart.getVisibleXRange();
            }

            chart.setVisibleXRangeMinimum(maximumZoomValue);
            chart.setVisibleYRangeMinimum(1.0f, YAxis.AxisDependency.LEFT);
            // Forces the label count: five when more than five days are visible, otherwise one per
            // whole visible day, so 3.5 days gives 3 labels.
            chart.getXAxis().setLabelCount((24 * 60 * 5 < chart.getVisibleXRange()) ? 5 : (int)(chart.getVisibleXRange() / (24 * 60)), true);
            // Resets zoom and drag so that the new data starts fully visible.
            chart.fitScreen();
        }
        else {
            // With no plottable values the chart shows its no-data message. The base time stays
            // null, so axis labels come out empty.
            setNoDataText(R.string.inr_overview_no_values);
        }

        // The formatter state is updated on every call, with or without data, so
        // highlightTreatment and the labels use this data's base time.
        axisFormatter.baseTime = baseTime;
        axisFormatter.useDayFormat = chart.getVisibleXRange() < 24 * 60 * 150;

        if(chart.getInrTherapeuticRange() != null && chart.getData() != null) {
            float chartMax = chart.getYMax();
            // Raises the axis so that the top of the range stays visible. A range high of 3.5 with
            // a data maximum of 3.0 sets the axis maximum to 4.0.
            if(chart.getInrTherapeuticRange().getHigh() > chartMax) {
                chart.getAxisLeft().setAxisMaximum(chart.getInrTherapeuticRange().getHigh() + 0.5f);
            }
        }

        // Old limit lines are removed each time so that repeated calls never stack lines.
        chart.getAxisLeft().removeAllLimitLines();
        if(limitValue != null) {
            LimitLine limitLine = new LimitLine(limitValue);
            limitLine.setLineColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorOK));
            limitLine.setLineWidth(lineWidth / 2);
            // The dash and gap lengths are both twice the line width.
            float spaces = lineWidth * 2;
            limitLine.enableDashedLine(spaces, spaces, 0);
            limitLine.setTextColor(Color.DKGRAY);
            limitLine.setTextSize(8);
            chart.getAxisLeft().addLimitLine(limitLine);
        }
    }

    private static class DateAxisFormatter implements IAxisValueFormatter {

        private DateTimeFormatter monthFormatter;
        private DateTimeFormatter dayMonthFormatter;
        private DateTime baseTime;
        private boolean useDayFormat;

        private DateAxisFormatter(Locale locale) {
            monthFormatter = DateTimeFormat.forPattern("MMM").withLocale(locale);
            dayMonthFormatter = DateTimeFormat.forPattern("dd MMM").withLocale(locale);
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The value is a minute offset from baseTime, truncated to whole minutes. Without a
            // base time every label is empty.
            if (baseTime != null) {
                if (useDayFormat) {
                    return dayMonthFormatter.print(baseTime.plusMinutes((int)value).toLocalDate());
                }
                return monthFormatter.print(baseTime.plusMinutes((int)value).toLocalDate());
            }
            return "";
        }
    }
}
