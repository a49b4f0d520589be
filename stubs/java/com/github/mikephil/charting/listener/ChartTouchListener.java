// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;

/**
 * Turns touches on a chart into its gestures: a tap selects the nearest value, a drag pans, two
 * fingers zoom (both axes alike with pinch zoom, else the axis the fingers spread along), a double
 * tap zooms in when enabled. Each is reported to the chart's OnChartGestureListener.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * This enum lacks the library's ROTATE value, which follows PINCH_ZOOM there, so the ordinals
     * after it differ.
     */
    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private static final float DOUBLE_TAP_ZOOM = 1.4f;

    private final LineChart mChart;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private MotionEvent mEvent;

    public ChartTouchListener(LineChart chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
        mScaleDetector = new ScaleGestureDetector(chart.getContext(), this);
        mScaleDetector.setQuickScaleEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        int action = event.getActionMasked();
        mEvent = event;
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGesture = ChartGesture.NONE;
            if (l != null) {
                l.onChartGestureStart(event, mLastGesture);
            }
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && l != null) {
            l.onChartGestureEnd(event, mLastGesture);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(e);
        }
        // This stub always highlights on a tap, while the library skips the highlight when the
        // chart's highlight-per-tap setting is off.
        mChart.highlightTouch(e.getX());
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartDoubleTapped(e);
        }
        if (mChart.isDoubleTapToZoomEnabled()) {
            // This stub zooms both axes by 1.4 whatever the chart's per-axis scale settings are,
            // while the library uses 1 for an axis whose scaling is off.
            mChart.zoom(DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            if (l != null) {
                l.onChartScale(e, DOUBLE_TAP_ZOOM, DOUBLE_TAP_ZOOM);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(e);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mScaleDetector.isInProgress()) {
            return false;
        }
        // This stub pans whenever no scale is in progress, while the library pans only when the
        // chart's dragging is enabled.
        mLastGesture = ChartGesture.DRAG;
        mChart.getViewPortHandler().translate(-distanceX, -distanceY);
        mChart.invalidate();
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartTranslate(e2, -distanceX, -distanceY);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleX = 1f;
        float scaleY = 1f;
        float spreadX = Math.abs(detector.getCurrentSpanX() - detector.getPreviousSpanX());
        float spreadY = Math.abs(detector.getCurrentSpanY() - detector.getPreviousSpanY());
        if (mChart.isPinchZoomEnabled()) {
            mLastGesture = ChartGesture.PINCH_ZOOM;
            scaleX = detector.getScaleFactor();
            scaleY = scaleX;
        } else if (spreadX >= spreadY) {
            mLastGesture = ChartGesture.X_ZOOM;
            scaleX = ratio(detector.getCurrentSpanX(), detector.getPreviousSpanX());
        } else {
            mLastGesture = ChartGesture.Y_ZOOM;
            scaleY = ratio(detector.getCurrentSpanY(), detector.getPreviousSpanY());
        }
        mChart.zoom(scaleX, scaleY, detector.getFocusX(), detector.getFocusY());
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartScale(mEvent, scaleX, scaleY);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private static float ratio(float current, float previous) {
        return previous > 0f ? current / previous : 1f;
    }
}
