/*
 * A horizontal scroll view snaps between two positions, fully left or scrolled to the end of its
 * single child, and reports which one through OnSnapListener. A fling faster than 250 px/s picks
 * the side from the drag direction; otherwise lifting the finger snaps to the nearer end. Gestures
 * that start left of a configurable margin are kept from scrolling, and an optional resize factor
 * sets the width of the inner content relative to this view. setLocked turns off touch handling in
 * onTouchEvent.
 */
package com.taltenor.apps.carexs.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

public class SnapHorizontalScrollView extends HorizontalScrollView {

	private static final String TAG = SnapHorizontalScrollView.class.getSimpleName();

	private GestureDetectorCompat gestureDetector;

	/**
	 * Content x-coordinate left of which a touch-down starts a held-back gesture; a value of 0 or
	 * less, such as the default -1, turns the check off.
	 */
	private float touchLeftMargin = -1;
	private boolean swipeActive = false;
	/**
	 * Width of the inner view as a multiple of this view's width; 0 leaves it unchanged.
	 */
	private float resizeFactor;
	private boolean locked = false;
	private OnSnapListener snapListener;

	public SnapHorizontalScrollView(Context context) {
		super(context);
		init();
	}

	public SnapHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SnapHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(21)
	public SnapHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		gestureDetector = new GestureDetectorCompat(getContext(), new SwipeGestureListener());
	}

	// Consumes a gesture that starts left of the touch margin, until it ends
	private boolean handleSwipeEvent(MotionEvent ev) {
		// The margin is compared in content coordinates, so scrolling shifts where it falls on
		// screen, e.g. with margin 100 and scrollX 60, only touches left of screen x 40 qualify.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && touchLeftMargin > getScrollX() + ev.getX()) {
			swipeActive = true;
			return true;
		}

		// Moves and extra pointers keep being swallowed; the first other event ends the gesture
		// and is swallowed as well.
		if (swipeActive) {
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE || ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
				return true;
			swipeActive = false;
			if (ev.getActionMasked() != MotionEvent.ACTION_UP
					&& ev.getActionMasked() != MotionEvent.ACTION_CANCEL
					&& ev.getActionMasked() != MotionEvent.ACTION_POINTER_UP) {
				Log.w(TAG, "EVENT ? " + ev.toString());
			}
			return true;
		}

		return false;
	}

	public void snapTo(boolean maximized, boolean smoothScroll) {
		// Maximized means scrolled until the child's right edge meets this view's right edge.
		int target = getChildAt(0).getWidth() - getMeasuredWidth();
		if (!maximized) target = 0;

		if (smoothScroll) smoothScrollTo(target, 0);
		else scrollTo(target, 0);

		Log.i(TAG, "snapScrollTo " + target);
		// The listener fires at once, before a smooth scroll finishes.
		if (snapListener != null) snapListener.onSnap(target != 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets a margin gesture reach the children instead of being taken for
		// scrolling.
		if (touchLeftMargin > 0 && handleSwipeEvent(ev)) return false;
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			Log.w(TAG, "Intercept Touch Event Error - IllegalArgumentException - " + ex.getMessage());
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (resizeFactor > 0) {
			// Needs a ViewGroup child holding at least one view; the inner view's width becomes w
			// × factor, e.g. 400 × 1.5 = 600.
			ViewGroup content = (ViewGroup) getChildAt(0);
			View child = content.getChildAt(0);
			child.getLayoutParams().width = (int) (w * resizeFactor);
			child.requestLayout();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked) return false;
		// Margin gestures return false, so this view does not scroll for them.
		if (touchLeftMargin > 0 && handleSwipeEvent(ev)) return false;
		// When the detector takes the event (every down, or a qualifying fling), normal scrolling
		// handles it too.
		if (gestureDetector.onTouchEvent(ev)) {
			return super.onTouchEvent(ev);
		}

		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			// Snaps to the nearer end, e.g. a child 1000 wide in a 600-wide view: the end is 400
			// and mid 200, so scrollX 200 snaps to 0 and 201 snaps to 400.
			int target = getChildAt(0).getWidth() - getMeasuredWidth();
			int mid = target / 2;
			if (getScrollX() <= mid) target = 0;
			smoothScrollTo(target, 0);
			if (snapListener != null) snapListener.onSnap(target != 0);
			return true;
		}

		return super.onTouchEvent(ev);
	}

	public void setLocked(boolean val) {
		locked = val;
	}

	public void setOnSnapListener(OnSnapListener listener) {
		snapListener = listener;
	}

	public void setResizeFactor(float factor) {
		resizeFactor = factor;
	}

	public void setTouchEventLeftMargin(float margin) {
		this.touchLeftMargin = margin;
	}

	public interface OnSnapListener {
		void onSnap(boolean maximized);
	}

	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null) return false;
			// A fling slower than 250 px/s, or one moving 10 px or less sideways, returns false,
			// so the release snap in onTouchEvent decides instead.
			if (Math.abs(velocityX) > 250) {
				int target = -1;
				if (e1.getX() - e2.getX() > 10) {//swipe left
					target = getChildAt(0).getWidth() - getMeasuredWidth();
				} else if (e2.getX() - e1.getX() > 10) {//swipe right
					target = 0;
				}
				if (target >= 0) {
					final int targetX = target;
					// Posted, so the scroll starts after the current touch event has been handled.
					post(new Runnable() {
						@Override
						public void run() {
							smoothScrollTo(targetX, 0);
						}
					});
					if (snapListener != null) snapListener.onSnap(target != 0);
					return true;
				}
			}
			return false;
		}

	}

}
