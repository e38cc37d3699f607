/*
 * Eagerly created process-wide holder for two ActivityOptions values passed between callers
 * through getInstance(). Both stay null until set, and nothing here clears them.
 */
package com.peldetro.base.utils;

import android.app.ActivityOptions;

/**
 * 进入控制面板后需要的参数缓存
 */
public class ParameterCache {

    private static ParameterCache sInstance = new ParameterCache();

    private ActivityOptions mHtmlOptions;
    private ActivityOptions mControlOptions;

    public static ParameterCache getInstance () {
        return sInstance;
    }

    public ActivityOptions getHtmlOptions () {
        return mHtmlOptions;
    }

    public void setHtmlOptions (ActivityOptions htmlOptions) {
        mHtmlOptions = htmlOptions;
    }

    public ActivityOptions getControlOptions () {
        return mControlOptions;
    }

    public void setControlOptions (ActivityOptions controlOptions) {
        mControlOptions = controlOptions;
    }

}
