/*
 * Clips its own drawing to a circle before letting ImageView draw the drawable, then restores the
 * canvas.
 */
package com.peldetro.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws its drawable (as laid out by the scale type) clipped to the largest circle
 * centred in the content area.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused and reset on every draw, so onDraw allocates no new Path.
     */
    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft(), top = getPaddingTop();
        // Padding is subtracted, so the circle fits inside the content area and not the whole
        // view.
        float width = getWidth() - left - getPaddingRight();
        float height = getHeight() - top - getPaddingBottom();
        mClipPath.reset();
        // Radius is half the shorter side: a content area of 100 x 60 gives radius 30, centred at
        // (left + 50, top + 30).
        mClipPath.addCircle(left + width / 2, top + height / 2, Math.min(width, height) / 2, Path.Direction.CW);
        // Saving first and restoring to this count keeps the clip from affecting anything drawn
        // after this view.
        int count = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
