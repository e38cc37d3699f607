/*
 * Opens the VIP page from HttpConfig in a web view, inheriting JavaScript-first back handling and
 * the exit message from WebViewActivity.
 */
package com.cyvivo.msyk.ui.activity;

import android.os.Bundle;

import com.cyvivo.msyk.R;
import com.cyvivo.msyk.global.HttpConfig;

public class VIPActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_vip);
        // Assigning the inherited field is required, since back presses read it.
        mWebViewLayout = findViewById(R.id.wvl_vip);
        mWebViewLayout.loadUrl(HttpConfig.VIP_URL);
    }
}
