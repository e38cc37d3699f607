/*
 * Animates a TextView by cycling dots after its starting text, on the main looper. The builder
 * creates the animation, and start registers it in a static per-view map so one view never runs
 * two animations. Each run frame sets the text and reposts itself until stop clears mRunning and
 * removes the callbacks. Detaching the view stops the animation, while stopJumping also restores
 * the text captured when the animation was built.
 */
package com.cyvivo.msyk.login.jumping;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 在文字后面循环显示 "", ".", "..", "..." 的等待动画
 * 用法：JumpingBeans.with(textView).appendJumpingDots().build()，结束时 stopJumping()
 */
public class JumpingBeans implements Runnable, View.OnAttachStateChangeListener {

    private static final String[] DOTS = {"", ".", "..", "..."};
    private static final long PERIOD = 300;//每帧间隔 ms

    /**
     * Weak keys let an entry disappear once its TextView is garbage-collected, so the map does not
     * keep views alive.
     */
    private static final Map<TextView, JumpingBeans> sRunning = new WeakHashMap<>();//每个控件只保留一个动画

    /**
     * Bound to the main looper, so frames run on the UI thread whichever thread called build.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView mTextView;
    /**
     * Captured once, so every frame appends dots to this text rather than to the previous frame's
     * output.
     */
    private final CharSequence mText;//原始文字
    private int mIndex;
    private boolean mRunning;

    private JumpingBeans(TextView textView) {
        mTextView = textView;
        mText = textView.getText();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /**
     * 停止动画并恢复原始文字
     */
    public void stopJumping() {
        // Stopping first removes any queued frame, so no frame can overwrite the text restored on
        // the next line.
        stop();
        mTextView.setText(mText);
    }

    private void start() {
        // put returns the animation already on this view; stopping it keeps two runners from
        // alternately rewriting the same text.
        JumpingBeans old = sRunning.put(mTextView, this);
        if (old != null) old.stop();
        mRunning = true;
        mTextView.addOnAttachStateChangeListener(this);
        mHandler.post(this);
    }

    private void stop() {
        mRunning = false;
        // The identity check lets an older animation, stopped after being replaced, leave the
        // newer animation's entry in place.
        if (sRunning.get(mTextView) == this) sRunning.remove(mTextView);
        mHandler.removeCallbacks(this);
        mTextView.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void run() {
        if (!mRunning) return;
        mTextView.setText(mText + DOTS[mIndex]);
        // Index wraps 0 to 3: for "Loading" the frames are "Loading", "Loading.", "Loading..",
        // "Loading..." and repeat every 1.2 s at 300 ms a frame.
        mIndex = (mIndex + 1) % DOTS.length;
        mHandler.postDelayed(this, PERIOD);
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // 页面关闭后不再刷新文字
        stop();
    }

    public static class Builder {
        private final TextView mTextView;
        private boolean mDots;

        private Builder(TextView textView) {
            mTextView = textView;
        }

        public Builder appendJumpingDots() {
            mDots = true;
            return this;
        }

        /**
         * Without appendJumpingDots the returned object never starts, and stopJumping on it just
         * resets the text.
         */
        public JumpingBeans build() {
            JumpingBeans beans = new JumpingBeans(mTextView);
            if (mDots) beans.start();
            return beans;
        }
    }
}
