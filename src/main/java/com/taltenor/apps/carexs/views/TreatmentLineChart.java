/*
 * Line chart that shades the band between a therapeutic range's low and high values across the
 * plot area; setInrTherapeuticRange stores the range and onDraw reads it on every draw.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.model.json.anticoagulation.TherapeuticRange;
import com.github.mikephil.charting.charts.LineChart;

public class TreatmentLineChart extends LineChart {
    private Paint fillPaint;

    private float[] rangePixels;

    private TherapeuticRange inrRange;

    public TreatmentLineChart(Context context) {
        super(context);
    }

    public TreatmentLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreatmentLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TherapeuticRange getInrTherapeuticRange() {
        return inrRange;
    }

    /**
     * The paint and pixel buffer are created here because the base chart's constructors call init,
     * so both exist before the first draw.
     */
    @Override
    protected void init() {
        super.init();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorOKBackground));

        rangePixels = new float[4];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The band is drawn after the chart, so it is painted over the plotted lines.
        super.onDraw(canvas);

        if (inrRange != null) {
            // The buffer holds two x,y pairs; only the y slots get the high and low values, which
            // the left-axis transformer converts to pixel rows in place.
            rangePixels[1] = inrRange.getHigh();
            rangePixels[3] = inrRange.getLow();

            mLeftAxisTransformer.pointValuesToPixel(rangePixels);

            canvas.drawRect(mViewPortHandler.contentLeft(), rangePixels[1],
                    mViewPortHandler.contentRight(), rangePixels[3], fillPaint);
        }
    }

    /**
     * Sets the therapeutic range of the INR, and will show this range as a shaded
     * area in the view.
     *
     * @param inrRange To use, or null for no range.
     */
    public void setInrTherapeuticRange(TherapeuticRange inrRange) {
        this.inrRange = inrRange;
    }
}
