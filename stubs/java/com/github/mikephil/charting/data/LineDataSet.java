// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one line (in x order, as given) and how it is drawn. Widths and radii are in dp.
 */
public class LineDataSet {

    public enum Mode {
        LINEAR, HORIZONTAL_BEZIER
    }

    private final List<Entry> mEntries;
    private final String mLabel;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;
    private boolean mDrawValues = true;
    private Mode mMode = Mode.LINEAR;
    private float mLineWidth = 1f;
    private boolean mDrawCircleHole = true;
    private float mCircleRadius = 4f;
    private List<Integer> mCircleColors;
    private int mColor = Color.DKGRAY;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries != null ? entries : new ArrayList<Entry>();
        mLabel = label;
        for (int i = 0; i < mEntries.size(); i++) {
            Entry e = mEntries.get(i);
            mXMin = i == 0 ? e.getX() : Math.min(mXMin, e.getX());
            mXMax = i == 0 ? e.getX() : Math.max(mXMax, e.getX());
            mYMin = i == 0 ? e.getY() : Math.min(mYMin, e.getY());
            mYMax = i == 0 ? e.getY() : Math.max(mYMax, e.getY());
        }
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public String getLabel() {
        return mLabel;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    /** The entry whose x is closest to the given x (the first of equals), or null when empty. */
    public Entry getEntryForXValue(float x) {
        Entry closest = null;
        for (Entry e : mEntries) {
            if (closest == null || Math.abs(e.getX() - x) < Math.abs(closest.getX() - x)) {
                closest = e;
            }
        }
        return closest;
    }

    /** Whether each entry's y value is written next to its point. */
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** Whether each point's circle has a white hole of half its radius. */
    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    /** The colours of the points' circles, one per entry (repeated when fewer). */
    public void setCircleColors(List<Integer> colors) {
        mCircleColors = colors;
    }

    /** The circle colour of the entry at the index: from the circle colours, else the line colour. */
    public int getCircleColor(int index) {
        return mCircleColors == null || mCircleColors.isEmpty() ? mColor
                : mCircleColors.get(index % mCircleColors.size());
    }

    /** The colour of the line. */
    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
