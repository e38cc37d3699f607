/*
 * Shows a static about screen. It tints the status bar with the login button colour through
 * ImmersionBar, then inflates the about layout.
 */
package com.cyvivo.msyk.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.cyvivo.msyk.R;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 关于我们
 *
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImmersionBar is set up before setContentView. fitsSystemWindows(true) keeps the layout
        // clear of the coloured status bar instead of drawing beneath it.
        ImmersionBar.with(this)
                .statusBarColor(R.color.login_button_color)
                .fitsSystemWindows(true)
                .init();
        setContentView(R.layout.activity_about_us);
    }
}
