/*
 * A custom-drawn two-thumb slider holds an integer range from 0 to maxSteps and maps it onto pixel
 * positions along a track inset by one thumb radius at each end. setMax and setCurrentRange supply
 * the range, updateThumbPositions turns it into minX and maxX, and onSizeChanged repeats that once
 * the width is known. Touch moves the pressed thumb in pixels and reports the range back in steps
 * to the OnRangeChangeListener. onDraw chooses its shapes from the enabled state and from which
 * thumb is pressed.
 */
package com.taltenor.apps.carexs.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.taltenor.apps.carexs.medicatie.R;
import com.taltenor.apps.carexs.resources.StyleableIds;

public class RangeSeekBar extends ImageView {

	private static final String TAG = RangeSeekBar.class.getSimpleName();

	private Paint trackPaint;
	private Paint activePaint;
	private Paint selectedPaint;
	private Paint disabledPaint;

	/**
	 * Default radius in pixels, which an attribute can override; it also sets the inset at each
	 * end of the track and the width of each thumb's touch area.
	 */
	private int thumbRadius = 45;

	/**
	 * Step count of the whole track and the divisor in step-to-pixel conversion; setCurrentRange
	 * skips position updates while it is 0.
	 */
	private int maxSteps;

	private Pair<Integer, Integer> currentRange;
	// 0 = no thumb, 1 = min thumb, 2 = max thumb
	private int pressedThumb;
	/**
	 * View width minus one thumb radius at each end; pixel-to-step conversion divides by it.
	 */
	private int trackWidth;
	private int centerY;

	/**
	 * Thumb centres in pixels, between thumbRadius and thumbRadius + trackWidth.
	 */
	private int minX;
	private int maxX;

	private OnRangeChangeListener valueChangeListener;

	public RangeSeekBar(Context context) {
		super(context);
		initPaints(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context, attrs);
	}

	public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaints(context, attrs);
	}

	@TargetApi(21)
	public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaints(context, attrs);
	}

	/**
	 * Converts steps to pixels, e.g. width 300, radius 45, maxSteps 100 and range (20, 80):
	 * trackWidth 210, minX = 45 + 20·210/100 = 87 and maxX = 45 + 168 = 213.
	 */
	private void updateThumbPositions() {
		centerY = getHeight() / 2;
		trackWidth = getWidth() - (2 * thumbRadius);
		if (currentRange != null) {
			int minValue = currentRange.first;
			int maxValue = currentRange.second;
			// An end outside 0..maxSteps resets to the track end, and a max not above min is moved
			// to maxSteps.
			if (minValue < 0 || minValue > maxSteps) minValue = 0;
			if (maxValue < 0 || maxValue > maxSteps || maxValue <= minValue) maxValue = maxSteps;
			minX = thumbRadius + (minValue * trackWidth / maxSteps);
			maxX = thumbRadius + (maxValue * trackWidth / maxSteps);
		} else {
			// Without a range, the thumbs sit at both ends of the track.
			minX = thumbRadius;
			maxX = getWidth() - thumbRadius;
		}
	}

	private void initPaints(Context context, AttributeSet attrs) {
		int color = ContextCompat.getColor(context, R.color.colorPrimary);
		if (attrs != null) {
			// Attribute index 1 supplies the colour and index 0 the thumb radius; the array is
			// recycled once read.
			TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.RangeSeekBar, 0, 0);
			color = attributes.getColor(1, ContextCompat.getColor(context, R.color.colorPrimary));
			thumbRadius = attributes.getDimensionPixelSize(0, thumbRadius);
			attributes.recycle();
		}

		activePaint = new Paint();
		activePaint.setColor(color);
		activePaint.setAntiAlias(true);

		trackPaint = new Paint();
		trackPaint.setColor(Color.GRAY);
		trackPaint.setStrokeWidth(3f);

		selectedPaint = new Paint();
		selectedPaint.setColor(color);
		selectedPaint.setStrokeWidth(6f);
		selectedPaint.setAntiAlias(true);

		disabledPaint = new Paint();
		disabledPaint.setColor(Color.LTGRAY);
		disabledPaint.setStrokeWidth(3f);
		disabledPaint.setAntiAlias(true);
	}

	public void setCurrentRange(int min, int max) {
		currentRange = new Pair<>(min, max);
		if (maxSteps > 0) updateThumbPositions();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Idle thumbs are drawn at a third of the radius, and a pressed thumb at half the radius
		// with a full-radius halo behind it.
		int thumbSmallRadius = thumbRadius / 3;
		// Track lines start and end this far from the edges, which is where an idle thumb resting
		// at either end begins.
		int lineOffset = thumbRadius - thumbSmallRadius;

		if (isEnabled()) {
			int thumbBigRadius = thumbRadius / 2;
			if (pressedThumb == 1) {
				canvas.drawCircle(minX, centerY, thumbRadius, disabledPaint);
				canvas.drawCircle(minX, centerY, thumbBigRadius, activePaint);
				canvas.drawCircle(maxX, centerY, thumbSmallRadius, activePaint);
				// The left track segment is skipped when the enlarged thumb already covers it.
				if (minX - thumbBigRadius > lineOffset)
					canvas.drawLine(lineOffset, centerY, minX - thumbBigRadius, centerY, trackPaint);
				canvas.drawLine(maxX + thumbSmallRadius, centerY, getWidth() - lineOffset, centerY, trackPaint);
			} else if (pressedThumb == 2) {
				canvas.drawCircle(maxX, centerY, thumbRadius, disabledPaint);
				canvas.drawCircle(minX, centerY, thumbSmallRadius, activePaint);
				canvas.drawCircle(maxX, centerY, thumbBigRadius, activePaint);
				canvas.drawLine(lineOffset, centerY, minX - thumbSmallRadius, centerY, trackPaint);
				if (maxX + thumbBigRadius < getWidth() - lineOffset)
					canvas.drawLine(maxX + thumbBigRadius, centerY, getWidth() - lineOffset, centerY, trackPaint);
			} else {
				canvas.drawLine(lineOffset, centerY, getWidth() - lineOffset, centerY, trackPaint);
				canvas.drawCircle(minX, centerY, thumbSmallRadius, activePaint);
				canvas.drawCircle(maxX, centerY, thumbSmallRadius, activePaint);
			}
			// The selected segment is drawn last so it lies over the grey track between the
			// thumbs.
			canvas.drawLine(minX, centerY, maxX, centerY, selectedPaint);
		} else {
			canvas.drawLine(lineOffset, centerY, getWidth() - lineOffset, centerY, disabledPaint);
			canvas.drawCircle(minX, centerY, thumbSmallRadius, disabledPaint);
			canvas.drawCircle(maxX, centerY, thumbSmallRadius, disabledPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);

		int w;
		switch (wMode) {
			case MeasureSpec.AT_MOST:
				// Preferred size is 8 radii wide and 2 radii tall, e.g. 360 by 90 px at the
				// default radius of 45, capped by an AT_MOST limit.
				w = Math.min(thumbRadius * 8, wSize);
				break;
			case MeasureSpec.EXACTLY:
				w = wSize;
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				w = thumbRadius * 8;
				break;
		}

		int h;
		switch (hMode) {
			case MeasureSpec.AT_MOST:
				h = Math.min(2 * thumbRadius, hSize);
				break;
			case MeasureSpec.EXACTLY:
				h = hSize;
				break;
			case MeasureSpec.UNSPECIFIED:
			default:
				h = 2 * thumbRadius;
				break;
		}

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Thumb positions depend on the width, so they are recomputed whenever the size changes.
		updateThumbPositions();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled, touches are consumed but ignored.
		if (!isEnabled()) return true;

		int x = (int) event.getX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The min thumb is checked first, so it wins where the two touch areas overlap.
				if (x >= (minX - thumbRadius) && x <= (minX + thumbRadius)) {
					pressedThumb = 1;
				} else if (x >= (maxX - thumbRadius) && x <= (maxX + thumbRadius)) {
					pressedThumb = 2;
				}
				setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				pressedThumb = 0;
				setPressed(false);
				break;
			case MotionEvent.ACTION_MOVE:
				if (pressedThumb == 1) {
					// The min thumb stops one radius short of the max thumb and never passes the
					// start of the track.
					if (x < (maxX - thumbRadius)) minX = x;
					else minX = maxX - thumbRadius;
					if (minX < thumbRadius) minX = thumbRadius;
				} else if (pressedThumb == 2) {
					if (x > (minX + thumbRadius)) maxX = x;
					else maxX = minX + thumbRadius;
					// The max thumb stays at least one radius past the min thumb and never passes
					// the end of the track.
					if (maxX > (trackWidth + thumbRadius)) maxX = (trackWidth + thumbRadius);
				}
				if (valueChangeListener != null) {
					// Converts pixels back to steps, truncated, e.g. minX 87 with trackWidth 210
					// and maxSteps 100: 100·42/210 = 20. This runs on every move event.
					int min = maxSteps * (minX - thumbRadius) / trackWidth;
					int max = maxSteps * (maxX - thumbRadius) / trackWidth;
					valueChangeListener.onRangeChanged(min, max);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				pressedThumb = 0;
				setPressed(false);
				break;
		}

		invalidate();
		return true;
	}

	public void setMax(int i) {
		this.maxSteps = i;
	}

	public void setValueChangeListener(OnRangeChangeListener valueChangeListener) {
		this.valueChangeListener = valueChangeListener;
	}

	public interface OnRangeChangeListener {
		public void onRangeChanged(int minValue, int maxValue);
	}

}
