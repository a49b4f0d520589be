// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its value range (from the data, or set), its labels and their format, and its limit
 * lines.
 */
public abstract class AxisBase extends ComponentBase {

    private final float mSpacePercent;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private final DecimalFormat mDefaultFormat = new DecimalFormat("0.##");
    private IAxisValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private boolean mCustomMinimum;
    private boolean mCustomMaximum;
    private float mAxisMinimum;
    private float mAxisMaximum;

    /** @param spacePercent share of the data range left free past each end that is not set */
    protected AxisBase(float spacePercent) {
        mSpacePercent = spacePercent;
    }

    public void addLimitLine(LimitLine limitLine) {
        mLimitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    /** Fixes the lowest value of the axis instead of taking it from the data. */
    public void setAxisMinimum(float min) {
        mCustomMinimum = true;
        mAxisMinimum = min;
    }

    /** Fixes the highest value of the axis instead of taking it from the data. */
    public void setAxisMaximum(float max) {
        mCustomMaximum = true;
        mAxisMaximum = max;
    }

    /** Takes the highest value from the data again. */
    public void resetAxisMaximum() {
        mCustomMaximum = false;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** The label text of a value: the formatter's, or the value with up to two decimals. */
    public String getFormattedLabel(float value) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(value, this)
                : mDefaultFormat.format(value);
    }

    /**
     * @param count number of labels, kept within 2 and 25
     * @param force true for exactly count labels evenly spread from end to end, false for at
     *              most count labels on round values
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    /** Sets the axis range from the data's lowest and highest value, for the ends not set. */
    public void calculate(float dataMin, float dataMax) {
        float min = mCustomMinimum ? mAxisMinimum : dataMin;
        float max = mCustomMaximum ? mAxisMaximum : dataMax;
        // A single value gets one unit either side, so the axis has a range to map onto.
        float space = max == min ? 1f : Math.abs(max - min) * mSpacePercent;
        mAxisMinimum = mCustomMinimum ? min : min - space;
        mAxisMaximum = mCustomMaximum ? max : max + space;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public float getAxisRange() {
        return Math.abs(mAxisMaximum - mAxisMinimum);
    }

    /** The label values between from and to (the visible part of the axis). */
    public float[] getLabelValues(float from, float to) {
        float range = to - from;
        if (mForceLabels || range <= 0f) {
            float[] values = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                values[i] = from + range * i / (mLabelCount - 1);
            }
            return values;
        }
        // The smallest round step (1, 2 or 5 times a power of ten) giving at most mLabelCount labels.
        double rawStep = range / (mLabelCount - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(rawStep)));
        double ratio = rawStep / magnitude;
        double step = (ratio > 5 ? 10 : ratio > 2 ? 5 : ratio > 1 ? 2 : 1) * magnitude;
        double first = Math.ceil(from / step) * step;
        int count = (int) Math.floor((to - first) / step + 1e-6) + 1;
        float[] values = new float[Math.max(count, 0)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) (first + i * step);
        }
        return values;
    }
}
