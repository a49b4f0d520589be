// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A horizontal line at a fixed value of a y axis, labelled at its right end with that value in
 * the axis's format. Widths and dash lengths are in dp.
 */
public class LimitLine extends ComponentBase {

    private final float mLimit;
    private int mLineColor = Color.RED;
    private float mLineWidth = 2f;
    private float[] mDash;
    private float mDashPhase;

    public LimitLine(float limit) {
        mLimit = limit;
    }

    public float getLimit() {
        return mLimit;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public int getLineColor() {
        return mLineColor;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** Draws the line as dashes of lineLength with gaps of spaceLength, shifted by phase. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new float[] {lineLength, spaceLength};
        mDashPhase = phase;
    }

    /** The dash and gap lengths, or null for a solid line. */
    public float[] getDash() {
        return mDash;
    }

    public float getDashPhase() {
        return mDashPhase;
    }
}
