/*
 * Gives each RecyclerView item horizontal offsets for rows of itemNum items. The first and last
 * item of a row get the outer margin on their outside edge, and every other edge gets half the
 * centre gap.
 */
package com.cyvivo.msyk.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private int itemNum;
    private int itemSpaceLeft;
    private int itemSpaceCenter;

    public RecyclerItemDecoration(int left, int center, int num) {
        this.itemSpaceLeft = left;
        this.itemSpaceCenter = center;
        this.itemNum = num;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int childAdapterPosition = parent.getChildAdapterPosition(view);

        if (parent.getChildCount() > 0) {
            // With left 20, center 10 and num 3, position 0 gets 20/5, position 1 gets 5/5,
            // position 2 gets 5/20, and position 3 starts again at 20/5. num must be positive or
            // the modulus throws.
            if (childAdapterPosition % itemNum == 0) {
                outRect.left = itemSpaceLeft;
                outRect.right = itemSpaceCenter / 2;
            } else if (childAdapterPosition % itemNum == itemNum - 1) {
                outRect.left = itemSpaceCenter / 2;
                outRect.right = itemSpaceLeft;
            } else {
                outRect.left = itemSpaceCenter / 2;
                outRect.right = itemSpaceCenter / 2;
            }
        }
    }
}
