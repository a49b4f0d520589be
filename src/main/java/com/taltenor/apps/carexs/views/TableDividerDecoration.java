/*
 * Draws table grid lines for a RecyclerView: an optional horizontal drawable below each visible
 * child and an optional vertical drawable to its right, each shortened by its inset at both ends.
 * getItemOffsets reserves matching space above and to the left of every item except the one at
 * layout position 0. A null drawable turns off both its drawing and its offset.
 */
package com.taltenor.apps.carexs.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TableDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable horizontalDivider;
    private Drawable verticalDivider;

    /**
     * Pixels trimmed from each end of a line: horizontalInset from the left and right of a
     * horizontal line, verticalInset from the top and bottom of a vertical one. Example: a child
     * at left 0 and right 100 with horizontalInset 8 gets a line from 8 to 92.
     */
    private int horizontalInset;
    private int verticalInset;

    public TableDividerDecoration(Drawable horizontalDivider, int horizontalInset, Drawable verticalDivider, int verticalInset) {
        this.horizontalDivider = horizontalDivider;
        this.horizontalInset = horizontalInset;
        this.verticalDivider = verticalDivider;
        this.verticalInset = verticalInset;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (horizontalDivider != null) {
                final int dividerTop = child.getBottom() + params.bottomMargin;
                final int dividerBottom = dividerTop + horizontalDivider.getIntrinsicHeight();

                horizontalDivider.setBounds(child.getLeft() + horizontalInset, dividerTop, child.getRight() - horizontalInset, dividerBottom);
                horizontalDivider.draw(c);
            }

            if (verticalDivider != null) {
                final int dividerLeft = child.getRight() + params.rightMargin;
                final int dividerRight = dividerLeft + verticalDivider.getIntrinsicWidth();

                verticalDivider.setBounds(dividerLeft, child.getTop() + verticalInset, dividerRight, child.getBottom() - verticalInset);
                verticalDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The first item gets neither offset, so no space is added above or before the top-left
        // cell.
        if (parent.getChildLayoutPosition(view) != 0) {
            if (horizontalDivider != null)
                outRect.top = horizontalDivider.getIntrinsicHeight();
            if (verticalDivider != null)
                outRect.left = verticalDivider.getIntrinsicWidth();
        }
    }
}
