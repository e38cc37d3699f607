/*
 * ViewPager whose swipe handling can be switched off through a flag that both touch overrides
 * check.
 */
package com.cyvivo.msyk.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭左右滑动的 ViewPager，setScroll(false) 后只能通过 setCurrentItem 切换
 */
public class NoScrollViewPager extends ViewPager {

    private boolean isScroll = true;//是否允许滑动

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: with scrolling off the pager never intercepts, so its child views still
        // receive every touch.
        return isScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false without calling super means the pager neither consumes nor acts on the
        // touch.
        return isScroll && super.onTouchEvent(ev);
    }
}
