// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** The data sets of a line chart and their joint value range. */
public class LineData {

    private final List<LineDataSet> mDataSets;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;

    public LineData(LineDataSet... dataSets) {
        mDataSets = Arrays.asList(dataSets);
        // With no non-empty set, all four bounds stay 0 here, while the library leaves them at its
        // Float.MAX_VALUE extremes.
        boolean first = true;
        for (LineDataSet set : mDataSets) {
            if (set.getEntries().isEmpty()) {
                continue;
            }
            mXMin = first ? set.getXMin() : Math.min(mXMin, set.getXMin());
            mXMax = first ? set.getXMax() : Math.max(mXMax, set.getXMax());
            mYMin = first ? set.getYMin() : Math.min(mYMin, set.getYMin());
            mYMax = first ? set.getYMax() : Math.max(mYMax, set.getYMax());
            first = false;
        }
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    /**
     * An index out of range throws here, while the library returns null.
     */
    public LineDataSet getDataSetByIndex(int index) {
        return mDataSets.get(index);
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
}
