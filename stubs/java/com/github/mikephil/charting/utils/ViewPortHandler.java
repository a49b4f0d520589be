// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * The chart's content rectangle (the plot area inside the axis labels) and the zoom and pan on
 * it: a value at fraction u of the x axis is drawn at u * contentWidth * scaleX + transX right of
 * the content's left edge, and likewise for y upwards from its bottom edge. Zoom never goes below
 * 1 (all data in view) nor pans past the data's ends.
 */
public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private float mChartWidth;
    private float mChartHeight;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mTransX;
    private float mTransY;
    private float mMaxScaleX = Float.MAX_VALUE;
    private float mMaxScaleY = Float.MAX_VALUE;

    public void setChartDimens(float width, float height) {
        mChartWidth = width;
        mChartHeight = height;
    }

    /** Sets the content rectangle by its distance from each side of the chart. */
    public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
        mContentRect.set(offsetLeft, offsetTop, Math.max(offsetLeft, mChartWidth - offsetRight),
                Math.max(offsetTop, mChartHeight - offsetBottom));
        limit();
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }

    public float getScaleX() {
        return mScaleX;
    }

    public float getScaleY() {
        return mScaleY;
    }

    public float getTransX() {
        return mTransX;
    }

    public float getTransY() {
        return mTransY;
    }

    /** The largest zoom on each axis (from the smallest range the chart may show). */
    public void setMaximumScale(float maxScaleX, float maxScaleY) {
        mMaxScaleX = Math.max(1f, maxScaleX);
        mMaxScaleY = Math.max(1f, maxScaleY);
        limit();
    }

    /** Zooms by the factors, keeping the point at pixel (x, y) in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        float newScaleX = Math.max(1f, Math.min(mMaxScaleX, mScaleX * scaleX));
        float newScaleY = Math.max(1f, Math.min(mMaxScaleY, mScaleY * scaleY));
        float pivotX = x - mContentRect.left;
        float pivotY = mContentRect.bottom - y;
        mTransX = pivotX - (pivotX - mTransX) * newScaleX / mScaleX;
        mTransY = pivotY - (pivotY - mTransY) * newScaleY / mScaleY;
        mScaleX = newScaleX;
        mScaleY = newScaleY;
        limit();
    }

    /** Moves the content by (dx, dy) pixels. */
    public void translate(float dx, float dy) {
        mTransX += dx;
        mTransY -= dy;
        limit();
    }

    /** Back to no zoom and no pan. */
    public void fitScreen() {
        mScaleX = 1f;
        mScaleY = 1f;
        mTransX = 0f;
        mTransY = 0f;
    }

    private void limit() {
        mScaleX = Math.max(1f, Math.min(mMaxScaleX, mScaleX));
        mScaleY = Math.max(1f, Math.min(mMaxScaleY, mScaleY));
        mTransX = Math.min(0f, Math.max(contentWidth() * (1f - mScaleX), mTransX));
        mTransY = Math.min(0f, Math.max(contentHeight() * (1f - mScaleY), mTransY));
    }
}
