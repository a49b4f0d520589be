/*
 * Swipe-to-refresh container that stops claiming a gesture once the finger has moved sideways past
 * the system touch slop, so horizontal drags reach the child views. The only state carried between
 * calls to onInterceptTouchEvent is the down position recorded there.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Scaled touch slop in pixels, read from the context's ViewConfiguration when the view is
     * constructed.
     */
    private final int touchSlop;
    private float lastTouchX;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float touchMoveX = event.getX();
                // Only horizontal drift from the down point is tested. With slop 16, down at x 100
                // and a move to x 120, the drift is 20 > 16 and the layout declines. Within the
                // slop the case falls through to the default handling.
                if (Math.abs(touchMoveX - lastTouchX) > touchSlop) {
                    return false;
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
