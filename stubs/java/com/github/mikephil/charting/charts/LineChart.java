// Stand-in for the not-served library MPAndroidChart (com.github.mikephil.charting): only the members
// this project calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A line chart: keeps its data, axes and selected value, and draws the grid, limit lines, the
 * data sets' lines and circles, the axis labels, legend and description on the canvas. Values map
 * to pixels inside the content rectangle (the area inside the axis labels) through the axes'
 * transformers and the viewport's zoom and pan. Sizes set on the parts are in dp. The data sets
 * are drawn against the left axis.
 */
public class LineChart extends View {

    protected ViewPortHandler mViewPortHandler;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;

    private LineData mData;
    private XAxis mXAxis;
    private YAxis mAxisLeft;
    private YAxis mAxisRight;
    private Legend mLegend;
    private Description mDescription;
    private String mNoDataText;
    private int mNoDataTextColor;
    private boolean mPinchZoomEnabled;
    private boolean mDoubleTapToZoomEnabled;
    private float mMinVisibleXRange;
    private float mMinVisibleYRange;
    private YAxis.AxisDependency mMinVisibleYAxis;
    private float mPhaseY;
    private Highlight mHighlight;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private ChartTouchListener mTouchListener;
    private Paint mPaint;
    private Paint mTextPaint;
    private Path mPath;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /** Sets up the chart's parts; called from every constructor. */
    protected void init() {
        mViewPortHandler = new ViewPortHandler();
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);
        mXAxis = new XAxis();
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        mLegend = new Legend();
        mDescription = new Description();
        // An empty text means nothing is drawn while there is no data; MPAndroidChart shows "No
        // chart data available." until this text is changed.
        mNoDataText = "";
        mNoDataTextColor = Color.BLACK;
        mDoubleTapToZoomEnabled = true;
        mMinVisibleYAxis = YAxis.AxisDependency.LEFT;
        mPhaseY = 1f;
        mTouchListener = new ChartTouchListener(this);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath = new Path();
    }

    /** Shows the data (null shows the no-data text); any selection is dropped. */
    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        calculate();
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Drops the data and the selection. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** @param description the description, or null for none */
    public void setDescription(Description description) {
        mDescription = description;
    }

    /** The text shown while there is no data. */
    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextColor(int color) {
        mNoDataTextColor = color;
    }

    /** true: two fingers zoom both axes alike; false: each axis by the fingers' spread along it. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return mPinchZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /** The highest y value of the data (0 without data). */
    public float getYMax() {
        // Without data this stub gives 0; MPAndroidChart reads the value from the data directly
        // and throws a NullPointerException.
        return mData != null ? mData.getYMax() : 0f;
    }

    /** The x range in view: the x axis range (from the data) over the zoom; 0 without data. */
    public float getVisibleXRange() {
        calculate();
        return mData != null ? mXAxis.getAxisRange() / mViewPortHandler.getScaleX() : 0f;
    }

    /** Zooming in stops where this x range is in view. */
    public void setVisibleXRangeMinimum(float minXRange) {
        mMinVisibleXRange = minXRange;
        calculate();
    }

    /** Zooming in stops where this range of the given y axis is in view. */
    public void setVisibleYRangeMinimum(float minYRange, YAxis.AxisDependency axis) {
        mMinVisibleYRange = minYRange;
        mMinVisibleYAxis = axis;
        calculate();
    }

    /** Zooms by the factors around pixel (x, y). */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mViewPortHandler.zoom(scaleX, scaleY, x, y);
        invalidate();
    }

    /** Shows all data: no zoom, no pan. */
    public void fitScreen() {
        mViewPortHandler.fitScreen();
        invalidate();
    }

    /** Grows the y values from 0 to their value over the duration. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Selects the entry of the data set whose x is closest to x and tells the selection listener;
     * without such an entry nothing is selected and the listener is told so.
     */
    public void highlightValue(float x, int dataSetIndex) {
        Entry entry = null;
        if (mData != null && dataSetIndex >= 0 && dataSetIndex < mData.getDataSetCount()) {
            entry = mData.getDataSetByIndex(dataSetIndex).getEntryForXValue(x);
        }
        select(entry, dataSetIndex);
    }

    /** Selects the entry drawn nearest to the pixel column x, over all data sets. */
    public void highlightTouch(float x) {
        Entry nearest = null;
        int nearestSet = -1;
        float distance = Float.MAX_VALUE;
        float[] point = new float[2];
        for (int s = 0; mData != null && s < mData.getDataSetCount(); s++) {
            for (Entry e : mData.getDataSetByIndex(s).getEntries()) {
                point[0] = e.getX();
                point[1] = e.getY();
                mLeftAxisTransformer.pointValuesToPixel(point);
                if (Math.abs(point[0] - x) < distance) {
                    distance = Math.abs(point[0] - x);
                    nearest = e;
                    nearestSet = s;
                }
            }
        }
        select(nearest, nearestSet);
    }

    private void select(Entry entry, int dataSetIndex) {
        mHighlight = entry != null ? new Highlight(entry.getX(), entry.getY(), dataSetIndex) : null;
        if (mSelectionListener != null) {
            if (entry != null) {
                mSelectionListener.onValueSelected(entry, mHighlight);
            } else {
                mSelectionListener.onNothingSelected();
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null) {
            // Without data this stub passes the event to View.onTouchEvent; MPAndroidChart's line
            // chart returns false then.
            return super.onTouchEvent(event);
        }
        return mTouchListener.onTouch(this, event);
    }

    /** Sets the axis ranges from the data, the zoom limits and the transformers. */
    private void calculate() {
        if (mData == null) {
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        YAxis minYAxis = mMinVisibleYAxis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
        mViewPortHandler.setMaximumScale(
                mMinVisibleXRange > 0f ? mXAxis.getAxisRange() / mMinVisibleXRange : Float.MAX_VALUE,
                mMinVisibleYRange > 0f ? minYAxis.getAxisRange() / mMinVisibleYRange : Float.MAX_VALUE);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.getAxisRange(),
                mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisRange());
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.getAxisMinimum(), mXAxis.getAxisRange(),
                mAxisRight.getAxisMinimum(), mAxisRight.getAxisRange());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                mTextPaint.setColor(mNoDataTextColor);
                mTextPaint.setTextSize(dp(12f));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        calculate();
        calculateOffsets();

        // The value range in view: the content's bottom left and top right corners as values.
        float[] left = {mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom(),
                mViewPortHandler.contentRight(), mViewPortHandler.contentTop()};
        float[] right = left.clone();
        mLeftAxisTransformer.pixelsToValue(left);
        mRightAxisTransformer.pixelsToValue(right);
        float[] xLabels = mXAxis.getLabelValues(left[0], left[2]);
        float[] leftLabels = mAxisLeft.getLabelValues(left[1], left[3]);
        float[] rightLabels = mAxisRight.getLabelValues(right[1], right[3]);

        drawGrid(canvas, xLabels, leftLabels);
        int save = canvas.save();
        canvas.clipRect(mViewPortHandler.contentLeft(), mViewPortHandler.contentTop(),
                mViewPortHandler.contentRight(), mViewPortHandler.contentBottom());
        // Limit lines are drawn before the data sets, so they lie under the lines; MPAndroidChart
        // draws them over the data unless setDrawLimitLinesBehindData(true) is called on the axis.
        drawLimitLines(canvas, mAxisLeft, mLeftAxisTransformer);
        drawLimitLines(canvas, mAxisRight, mRightAxisTransformer);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            drawDataSet(canvas, mData.getDataSetByIndex(s));
        }
        drawHighlight(canvas);
        canvas.restoreToCount(save);
        drawXLabels(canvas, xLabels);
        drawYLabels(canvas, mAxisLeft, mLeftAxisTransformer, leftLabels);
        drawYLabels(canvas, mAxisRight, mRightAxisTransformer, rightLabels);
        drawLegend(canvas);
        drawDescription(canvas);
    }

    /** Leaves room around the content for the axis labels and the legend. */
    private void calculateOffsets() {
        float pad = dp(8f);
        float xLabels = mXAxis.isEnabled() ? textHeight(mXAxis) + pad : 0f;
        float legend = mLegend.isEnabled() ? textHeight(mLegend) + pad : 0f;
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        mViewPortHandler.restrainViewPort(pad + labelWidth(mAxisLeft), pad + (bottom ? 0f : xLabels),
                pad + labelWidth(mAxisRight), pad + (bottom ? xLabels : 0f) + legend);
    }

    /** The widest label of the y axis over its whole range, plus a gap; 0 when it is off. */
    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        applyText(axis);
        float widest = 0f;
        for (float value : axis.getLabelValues(axis.getAxisMinimum(), axis.getAxisMaximum())) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(value)));
        }
        return widest + dp(4f);
    }

    private void drawGrid(Canvas canvas, float[] xLabels, float[] leftLabels) {
        ViewPortHandler vp = mViewPortHandler;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setStrokeWidth(dp(0.5f));
        mPaint.setColor(Color.LTGRAY);
        float[] point = new float[2];
        for (float x : xLabels) {
            point[0] = x;
            mLeftAxisTransformer.pointValuesToPixel(point);
            canvas.drawLine(point[0], vp.contentTop(), point[0], vp.contentBottom(), mPaint);
        }
        for (float y : leftLabels) {
            point[1] = y;
            mLeftAxisTransformer.pointValuesToPixel(point);
            canvas.drawLine(vp.contentLeft(), point[1], vp.contentRight(), point[1], mPaint);
        }
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(Color.GRAY);
        if (mXAxis.isEnabled()) {
            float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? vp.contentBottom() : vp.contentTop();
            canvas.drawLine(vp.contentLeft(), y, vp.contentRight(), y, mPaint);
        }
        if (mAxisLeft.isEnabled()) {
            canvas.drawLine(vp.contentLeft(), vp.contentTop(), vp.contentLeft(), vp.contentBottom(), mPaint);
        }
        if (mAxisRight.isEnabled()) {
            canvas.drawLine(vp.contentRight(), vp.contentTop(), vp.contentRight(), vp.contentBottom(), mPaint);
        }
    }

    /** Each limit line across the content, with its value at the right end. */
    private void drawLimitLines(Canvas canvas, YAxis axis, Transformer transformer) {
        float[] point = new float[2];
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) {
                continue;
            }
            point[1] = line.getLimit();
            transformer.pointValuesToPixel(point);
            float[] dash = line.getDash();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            mPaint.setPathEffect(dash == null ? null
                    : new DashPathEffect(new float[] {dp(dash[0]), dp(dash[1])}, dp(line.getDashPhase())));
            mPath.reset();
            mPath.moveTo(mViewPortHandler.contentLeft(), point[1]);
            mPath.lineTo(mViewPortHandler.contentRight(), point[1]);
            canvas.drawPath(mPath, mPaint);
            mPaint.setPathEffect(null);
            applyText(line);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            // The text is the axis' formatted limit value; MPAndroidChart draws the LimitLine's
            // own label instead.
            canvas.drawText(axis.getFormattedLabel(line.getLimit()), mViewPortHandler.contentRight() - dp(4f),
                    point[1] - dp(2f) - mTextPaint.descent(), mTextPaint);
        }
    }

    /** The line through the entries (straight or as horizontal curves) and a circle at each. */
    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        float[] points = new float[entries.size() * 2];
        for (int i = 0; i < entries.size(); i++) {
            points[2 * i] = entries.get(i).getX();
            points[2 * i + 1] = entries.get(i).getY() * mPhaseY;
        }
        // Each set goes through the left axis' transformer whatever its axis dependency;
        // MPAndroidChart uses the transformer of the set's own axis.
        mLeftAxisTransformer.pointValuesToPixel(points);

        mPath.reset();
        for (int i = 0; i < points.length; i += 2) {
            if (i == 0) {
                mPath.moveTo(points[0], points[1]);
            } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float middle = (points[i - 2] + points[i]) / 2f;
                mPath.cubicTo(middle, points[i - 1], middle, points[i + 1], points[i], points[i + 1]);
            } else {
                mPath.lineTo(points[i], points[i + 1]);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        mPaint.setColor(set.getColor());
        canvas.drawPath(mPath, mPaint);

        float radius = dp(set.getCircleRadius());
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(set.getColor());
        mTextPaint.setTextSize(dp(9f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < points.length; i += 2) {
            mPaint.setColor(set.getCircleColor(i / 2));
            canvas.drawCircle(points[i], points[i + 1], radius, mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(points[i], points[i + 1], radius / 2f, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(mAxisLeft.getFormattedLabel(entries.get(i / 2).getY()), points[i],
                        points[i + 1] - radius - dp(2f), mTextPaint);
            }
        }
    }

    /** Cross lines through the selected value, in its data set's colour. */
    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSetCount()) {
            return;
        }
        float[] point = {mHighlight.getX(), mHighlight.getY() * mPhaseY};
        mLeftAxisTransformer.pointValuesToPixel(point);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        // The cross uses the set's line colour; MPAndroidChart draws it in the set's separate
        // highlight colour (setHighLightColor).
        mPaint.setColor(mData.getDataSetByIndex(mHighlight.getDataSetIndex()).getColor());
        canvas.drawLine(point[0], mViewPortHandler.contentTop(), point[0], mViewPortHandler.contentBottom(), mPaint);
        canvas.drawLine(mViewPortHandler.contentLeft(), point[1], mViewPortHandler.contentRight(), point[1], mPaint);
    }

    private void drawXLabels(Canvas canvas, float[] values) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        applyText(mXAxis);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float y = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                ? mViewPortHandler.contentBottom() + dp(4f) - mTextPaint.ascent()
                : mViewPortHandler.contentTop() - dp(4f) - mTextPaint.descent();
        float[] point = new float[2];
        for (float value : values) {
            String label = mXAxis.getFormattedLabel(value);
            point[0] = value;
            mLeftAxisTransformer.pointValuesToPixel(point);
            // Labels at the ends are moved in so that they stay on the chart.
            float half = mTextPaint.measureText(label) / 2f;
            float x = Math.max(half, Math.min(getWidth() - half, point[0]));
            canvas.drawText(label, x, y, mTextPaint);
        }
    }

    private void drawYLabels(Canvas canvas, YAxis axis, Transformer transformer, float[] values) {
        if (!axis.isEnabled()) {
            return;
        }
        applyText(axis);
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float x = left ? mViewPortHandler.contentLeft() - dp(4f) : mViewPortHandler.contentRight() + dp(4f);
        float[] point = new float[2];
        for (float value : values) {
            point[1] = value;
            transformer.pointValuesToPixel(point);
            canvas.drawText(axis.getFormattedLabel(value), x,
                    point[1] - (mTextPaint.ascent() + mTextPaint.descent()) / 2f, mTextPaint);
        }
    }

    /** A swatch in each data set's colour and its label, along the bottom. */
    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        applyText(mLegend);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        float size = mTextPaint.getTextSize();
        float x = dp(8f);
        float y = getHeight() - dp(4f) - mTextPaint.descent();
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, mPaint);
            x += size;
            String label = set.getLabel() != null ? set.getLabel() : "";
            canvas.drawText(label, x, y, mTextPaint);
            x += mTextPaint.measureText(label) + size;
        }
    }

    private void drawDescription(Canvas canvas) {
        if (mDescription == null || !mDescription.isEnabled() || mDescription.getText() == null
                || mDescription.getText().length() == 0) {
            return;
        }
        applyText(mDescription);
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(mDescription.getText(), getWidth() - dp(4f),
                getHeight() - dp(4f) - mTextPaint.descent(), mTextPaint);
    }

    private void applyText(ComponentBase component) {
        mTextPaint.setColor(component.getTextColor());
        mTextPaint.setTextSize(dp(component.getTextSize()));
    }

    private float textHeight(ComponentBase component) {
        applyText(component);
        return mTextPaint.descent() - mTextPaint.ascent();
    }

    private float dp(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }
}
