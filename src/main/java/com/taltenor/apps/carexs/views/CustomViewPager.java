/*
 * View pager whose swiping can be switched off and whose pages can move vertically. In vertical
 * mode a page transformer cancels the horizontal slide and shifts pages along Y. Touch events are
 * remapped so that a vertical drag looks horizontal to the base pager. The pagingEnabled flag, set
 * through setEnabled, gates both interception and touch handling.
 */
package com.taltenor.apps.carexs.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;
    private boolean verticalMode = false;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVerticalViewPager(boolean value) {
        verticalMode = value;

        if (verticalMode) {
            //The majority of the magic happens here
            setPageTransformer(false, new VerticalPageTransformer());
        } else {
            setPageTransformer(false, null);
        }
    }

    /**
     * Changes the event in place: the Y fraction of the height becomes the X fraction of the
     * width, and the reverse. On a 1080x1920 view, y 960 becomes x 540. Applying the swap twice
     * restores the original coordinates.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean isEnabled() {
        return pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (verticalMode) {
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            // Swaps the event back so that parents and children still see it in screen coordinates
            // once interception is decided; onTouchEvent below does not swap back.
            swapXY(ev);
            return pagingEnabled && intercepted;
        }
        else
            return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (verticalMode)
            return pagingEnabled && super.onTouchEvent(swapXY(ev));
        else
            return pagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public void setEnabled(boolean value) {
        pagingEnabled = value;
    }

    private class VerticalPageTransformer implements PageTransformer {

        /**
         * Position 0 is the current page and ±1 are its neighbours. At position 0.5 on a
         * 1920-pixel-high page, X shifts by -0.5 widths, which undoes the slide, and Y shifts by
         * 960.
         */
        @Override
        public void transformPage(View view, float position) {

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);
            } else if (position <= 1) { // [-1,1]
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(view.getWidth() * -position);

                //set Y position to swipe in from top
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
