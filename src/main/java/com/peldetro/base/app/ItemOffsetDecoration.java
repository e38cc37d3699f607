/*
 * RecyclerView decoration that adds spacing around items. The one-argument constructor gives every
 * item the same inset on all four sides. The three-argument constructor switches to grid mode,
 * where each item's left and right insets are derived from its column so that all columns keep
 * equal widths, either with or without spacing along the outer edges.
 */
package com.peldetro.base.app;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * item间距 <br/>
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mSpacing;
    private int mSpanCount;
    private boolean mIncludeEdge;
    private boolean isGrid = false;

    /**
     * ListView 设置
     *
     * @param spacing
     */
    public ItemOffsetDecoration(int spacing) {
        this.mSpacing = spacing;
    }

    /**
     * GridView设置
     *
     * @param spanCount   行数
     * @param spacing     间距
     * @param includeEdge 设置边距
     */
    public ItemOffsetDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.isGrid = true;
        this.mSpacing = spacing;
        this.mSpanCount = spanCount;
        this.mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // The superclass call sets outRect to zero, so any side not assigned below stays 0 in grid
        // mode.
        super.getItemOffsets(outRect, view, parent, state);
        if (isGrid) {
            girdViewOffsets(outRect, view, parent);
        }else {
            // In list mode adjacent items end up twice the spacing apart, because one item's
            // bottom inset adds to the next item's top inset.
            outRect.set(mSpacing, mSpacing, mSpacing, mSpacing);
        }
    }

    private void girdViewOffsets(Rect outRect, View view, RecyclerView parent) {
        // The column is the position modulo the span count. With includeEdge, a span of 3 and
        // spacing 30, columns 0, 1 and 2 get left/right insets of (30,10), (20,20) and (10,30), so
        // every gap, including the outer edges, totals 30. Multiplying before the integer division
        // keeps rounding small.
        int position = parent.getChildAdapterPosition(view); // item position

        //第一：我们需要确定position是当前行的第几列(column)

        int column = position % mSpanCount;

        //有了以上得到的值，我们可以动态的设置Rect的left / right / top / bottom四个值

        //设置每个Item左右的间隔
        if (mIncludeEdge) {
            //我们设置在item左右的的间隔平均分配

            ///首先我们设置左边的间隔，它是有column决定的
            outRect.left = mSpacing - column * mSpacing
                    / mSpanCount;

            //设置右边的间隔，它是由column来决定的
            outRect.right = (column + 1) * mSpacing / mSpanCount;

            //第一行顶上也设置间隔
            if (position < mSpanCount) {
                // Only the first row gets a top inset, and every row gets a bottom inset, so rows
                // stay one spacing apart.
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
            //设置底部的间隔
        } else {
            //首先设置左边的间隔，有column决定
            outRect.left = column * mSpacing / mSpanCount;
            //设置右边的间隔，由column决定
            outRect.right = mSpacing - (column + 1) * mSpacing
                    / mSpanCount;
            //同理，第一排不需要间隔
            if (position >= mSpanCount) {
                // Without edges, a span of 3 and spacing 30 give insets of (0,20), (10,10) and
                // (20,0): the outer sides sit flush and each inner gap is 30. Every row after the
                // first gets a top inset.
                outRect.top = mSpacing;
            }
        }
    }

}
