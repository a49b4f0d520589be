// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.utils;

/** Maps values of the x axis and one y axis to pixels in the viewport, and back. */
public class Transformer {

    private final ViewPortHandler mViewPortHandler;
    private float mXMin;
    private float mXRange = 1f;
    private float mYMin;
    private float mYRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Sets the value ranges that fill the content rectangle at no zoom. */
    public void prepareMatrixValuePx(float xMin, float xRange, float yMin, float yRange) {
        mXMin = xMin;
        mXRange = xRange > 0f ? xRange : 1f;
        mYMin = yMin;
        mYRange = yRange > 0f ? yRange : 1f;
    }

    /** Turns (x, y) value pairs into pixel pairs, in place. */
    public void pointValuesToPixel(float[] pts) {
        ViewPortHandler vp = mViewPortHandler;
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = vp.contentLeft() + (pts[i] - mXMin) / mXRange * vp.contentWidth() * vp.getScaleX() + vp.getTransX();
            pts[i + 1] = vp.contentBottom() - ((pts[i + 1] - mYMin) / mYRange * vp.contentHeight() * vp.getScaleY() + vp.getTransY());
        }
    }

    /** Turns pixel pairs into (x, y) value pairs, in place; nothing while the content is empty. */
    public void pixelsToValue(float[] pixels) {
        ViewPortHandler vp = mViewPortHandler;
        float width = vp.contentWidth() * vp.getScaleX();
        float height = vp.contentHeight() * vp.getScaleY();
        if (width <= 0f || height <= 0f) {
            return;
        }
        for (int i = 0; i + 1 < pixels.length; i += 2) {
            pixels[i] = mXMin + (pixels[i] - vp.contentLeft() - vp.getTransX()) / width * mXRange;
            pixels[i + 1] = mYMin + (vp.contentBottom() - pixels[i + 1] - vp.getTransY()) / height * mYRange;
        }
    }
}
