/*
 * Draws one drawable as a horizontal line under each visible child of a RecyclerView, spanning the
 * parent's width between its left and right padding. getItemOffsets pushes every item except the
 * one at layout position 0 down by the drawable's intrinsic height, so the line drawn below one
 * child falls into the gap reserved above the next.
 */
package com.taltenor.apps.carexs.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public HorizontalDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The first item gets no gap, so no space is added above the top row.
        if (parent.getChildLayoutPosition(view) != 0)
            outRect.top = divider.getIntrinsicHeight();
    }
}
