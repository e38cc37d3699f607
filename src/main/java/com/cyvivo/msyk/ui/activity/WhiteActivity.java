package com.cyvivo.msyk.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 白色页面的基类：白色状态栏、深色状态栏图标
 */
public class WhiteActivity extends AppCompatActivity {

    /**
     * The status bar is set up before the subclass inflates its layout, as on the other screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(android.R.color.white)
                .statusBarDarkFont(true)
                .fitsSystemWindows(true)
                .init();
    }
}
