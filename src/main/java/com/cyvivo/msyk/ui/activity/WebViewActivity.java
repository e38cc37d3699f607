/*
 * Base for screens that host a WebViewLayout: subclasses inflate a layout and assign
 * mWebViewLayout in onCreate. Back presses are first offered to the page's pressedBack JavaScript
 * function. Only when that does not answer "true" does the activity step back in web history or
 * close. An EXIT_PAGER message closes the screen at any time, until onDestroy releases the
 * dispatcher.
 */
package com.cyvivo.msyk.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.peldetro.base.mod.DispenseRunnable;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.global.HandlerConfig;
import com.cyvivo.msyk.ui.WebViewLayout;
import com.cyvivo.msyk.utils.WebViewUtils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;

public abstract class WebViewActivity extends AppCompatActivity {

    protected WebViewLayout mWebViewLayout;
    private DispenseRunnable mDispenseRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDispenseRunnable = new DispenseRunnable() {
            @Override
            protected ArrayList<Integer> initMsgIds() {
                ArrayList<Integer> ids = new ArrayList<>();
                ids.add(HandlerConfig.EXIT_PAGER);
                return ids;
            }

            @Override
            protected void runByMessage(Message msg) {
                switch (msg.what) {
                    // exit message
                    case HandlerConfig.EXIT_PAGER:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        mDispenseRunnable.clearMemory();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        executeWebViewBack(mWebViewLayout);
    }

    /**
     * The page's answer arrives asynchronously. "true" means the page handled back. Null or any
     * other value falls back to webView.goBack when there is history, else finish. The method
     * itself returns true at once, before the page has answered.
     */
    protected boolean executeWebViewBack(WebViewLayout mWebViewLayout) {
        // mWebViewLayout must already be set, since it is dereferenced before the null check on
        // the web view.
        WebView webView = mWebViewLayout.getWebView();
        WebViewUtils.getInstance().callJs(webView, "pressedBack", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogWriter.d("CloudClass", "按下返回键JS回调: " + value);
                if (value != null && value.equals("true")) {
                    LogWriter.d("CloudClass", "JS加载成功, 返回交给JS");
                } else {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        LogWriter.d("CloudClass", "JS加载失败或其他网页, 返回交给原生, WebView返回上一页");
                    } else {
                        finish();
                        LogWriter.d("CloudClass", "JS加载失败或其他网页, 返回交给原生, 页面退出");
                    }
                }
            }
        });
        return true;
    }

}
