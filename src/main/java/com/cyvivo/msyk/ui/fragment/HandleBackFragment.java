/*
 * Base fragment that turns setUserVisibleHint and onViewCreated into two subclass hooks.
 * onFragmentFirstVisible runs once per create/destroy cycle, and onFragmentVisibleChange sends
 * onPause to the page's JS when the fragment is hidden. A back press either goes straight to a
 * double-press exit check or, through executeWebViewBack, is first offered to the page's
 * pressedBack JS function, then web history, then the exit check. Subclasses keep their
 * WebViewLayout in webViewLayout and in one of four typed slots.
 */
package com.cyvivo.msyk.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.ToastUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.global.HandlerConfig;
import com.cyvivo.msyk.ui.WebViewLayout;
import com.cyvivo.msyk.utils.WebViewUtils;
import com.github.ikidou.fragmentBackHandler.FragmentBackHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

public abstract class HandleBackFragment extends Fragment implements FragmentBackHandler {

    /**
     * isFirstVisible stays true until the first-visible hook fires. isFragmentVisible records the
     * last state reported to onFragmentVisibleChange, so hiding is reported only once.
     */
    private boolean isFirstVisible;
    private boolean isFragmentVisible;
    private boolean isReuseView;
    private View rootView;
    WebViewLayout webViewLayout;
    private long mExitTime;
    private WebViewLayout mAttemptWebViewLayout;
    private WebViewLayout mLessonSystemWebViewLayout;
    private WebViewLayout mLessonCenterWebViewLayout;
    private WebViewLayout mUserWebViewLayout;

    @Override
    public boolean onBackPressed() {
        showExitAlert();
        return true;
    }

    protected void showExitAlert() {
        // A press more than 2000 ms after the last toast shows the toast again and restarts the
        // window. For example, with a toast at 10000, a press at 11500 (1500 ms later) sends
        // CANCEL_ALL instead.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastUtils.showWarningToast("再按一次退出");
            mExitTime = System.currentTimeMillis();
        } else {
            // 105: exit request handled on the main looper
            Message msg = Message.obtain();
            msg.what = HandlerConfig.CANCEL_ALL;
            msg.obj = true;
            HandlerUtils.getInstance().sendMainLooperMsg(msg);
        }
    }

    protected boolean executeWebViewBack(WebViewLayout webViewLayout) {
        WebView webView = webViewLayout.getWebView();
        WebViewUtils.getInstance().callJs(webView, "pressedBack", new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {
                LogWriter.d("CloudClass", "按下返回键JS回调: " + value);
                if (value != null && value.equals("true")) {
                    LogWriter.d("CloudClass", "JS加载成功, 返回交给JS");
                } else {
                    // Any reply other than the string "true", including null, is taken to mean the
                    // page did not handle the press; this decision runs after the method has
                    // already returned.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        LogWriter.d("CloudClass", "JS加载失败或其他网页, 返回交给原生, WebView返回上一页");
                    } else {
                        showExitAlert();
                        LogWriter.d("CloudClass", "JS加载失败或其他网页, 返回交给原生, 页面退出");
                    }
                }
            }
        });
        return true;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Calls made before the view exists are skipped; onViewCreated later reads
        // getUserVisibleHint and fires the hooks itself.
        if (rootView == null) {
            return;
        }
        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible();
            isFirstVisible = false;
        }
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // Only a change from visible to hidden is reported, so repeated false hints do not call
        // onFragmentVisibleChange(false) twice.
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onDestroyView does not clear rootView, so a view recreated before onDestroy skips this
        // block. While isReuseView is true, the stored first view is passed to super instead of
        // the new one.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    onFragmentFirstVisible();
                    isFirstVisible = false;
                }
                onFragmentVisibleChange(true);
                isFragmentVisible = true;
            }
        }
        if (isReuseView && rootView != null) {
            view = rootView;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    protected void onFragmentFirstVisible() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        initVariable();
    }

    /**
     * Runs from both onCreate and onDestroy, so an instance kept and reused by FragmentFactory
     * starts each cycle with its first-visible hook pending again.
     */
    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
        isReuseView = true;
    }

    protected void reuseView(boolean isReuse) {
        isReuseView = isReuse;
    }

    /**
     * Becoming visible does nothing here; hiding calls the page's onPause JS function, and the
     * call is skipped when no web view is set.
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (webViewLayout != null) {
            WebView webView = webViewLayout.getWebView();
            if (webView != null) {
                if (!isVisible) {
                    WebViewUtils.getInstance().callJs(webView, "onPause", null);
                    Log.d("CloudClass", "JAVA调用JS, onPause");
                }
            }
        }
    }

    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    /**
     * The slots are instance fields, so each fragment fills only its own slot. getWebViewLayout
     * returns null for the other types and for any code outside 0 to 3.
     */
    protected void setWebViewLayout(int type, WebViewLayout webViewLayout) {
        switch (type) {
            case 0:
                mAttemptWebViewLayout = webViewLayout;
                break;
            case 1:
                mLessonSystemWebViewLayout = webViewLayout;
                break;
            case 2:
                mLessonCenterWebViewLayout = webViewLayout;
                break;
            case 3:
                mUserWebViewLayout = webViewLayout;
                break;
            default:

                break;
        }
    }

    public WebViewLayout getWebViewLayout(int type) {
        switch (type) {
            case 0:
                return mAttemptWebViewLayout;
            case 1:
                return mLessonSystemWebViewLayout;
            case 2:
                return mLessonCenterWebViewLayout;
            case 3:
                return mUserWebViewLayout;
            default:
                break;
        }
        return null;
    }
}
