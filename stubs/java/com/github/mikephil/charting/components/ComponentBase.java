// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What every part of a chart has: whether it is shown, and its text colour and size (in dp). */
public abstract class ComponentBase {

    private boolean mEnabled = true;
    private int mTextColor = Color.BLACK;
    private float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /** @param size text size in dp */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }
}
