/*
 * Collects stateless WebView helpers behind one lazily created instance. They are two callJs
 * variants that run a named page function on the view's own thread, X5 core initialisation, X5
 * video fullscreen parameters, and a fixed set of WebView settings. initTbs records the core's
 * init result in shared preferences, and the next call reads that record to decide whether to
 * clear the stored core configuration first.
 */
package com.cyvivo.msyk.utils;

import android.content.Context;
import android.os.Bundle;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.utils.SharedUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class WebViewUtils {
    private static WebViewUtils instance;

    private WebViewUtils() {
    }

    public static WebViewUtils getInstance() {
        if (instance == null) {
            synchronized (WebViewUtils.class) {
                if (instance == null) {
                    instance = new WebViewUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Builds javascript:name() and evaluates it inside post, so callers on background threads such
     * as a Timer can use it. A null view is ignored, and the script's result goes to cb.
     */
    public void callJs(final WebView webView, final String functionName, final ValueCallback<String> cb) {
        if (webView == null) return;

        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:" + functionName + "()", cb);
            }
        });
    }

    /**
     * Passes data as one single-quoted string argument. Backslashes are doubled before quotes,
     * newlines and carriage returns are escaped, because doing it later would double the
     * backslashes just added; for example it's becomes fn('it\'s'). A null data is concatenated as
     * the text null.
     */
    public void callJs(final WebView webView, final String functionName, final String data, final ValueCallback<String> cb) {
        if (webView == null) return;

        // 转义后放入单引号字符串，避免内容改变脚本
        final String escaped = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("javascript:" + functionName + "('" + escaped + "')", cb);
            }
        });
    }

    /**
     * 初始化x5内核
     */
    public void initTbs(Context context) {
        // If the previous init was not recorded as successful, the stored core configuration is
        // cleared before trying again.
        if(!SharedUtils.isTbsInitSuccess(context)){
            DataCleanUtils.cleanTbsConfig(context);
        }

        LogWriter.d("CloudClass", "开始初始化X5内核");
        HashMap<String, Object> map = new HashMap<>();
        // These settings and the listener are applied before initX5Environment, which runs last
        // with the application context.
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {

                LogWriter.d("CloudClass", "下载完成");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                LogWriter.d("CloudClass", "初始化是否成功:" + b);
                // Stores the result that the check at the top of this method reads on the next
                // call.
                SharedUtils.saveTbsInitInfo(BaseApplication.getContext(),b);
            }
        };

        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int code) {
                LogWriter.d("CloudClass", "下载完成");
            }

            @Override
            public void onInstallFinish(int code) {
                LogWriter.d("CloudClass", "安装完成");
            }

            @Override
            public void onDownloadProgress(int progress) {
                // Only progress values that are multiples of 5 are logged, such as 5, 10 and 15.
                if(progress % 5 == 0){
                    LogWriter.d("CloudClass", "下载进度:" + progress);
                }
            }
        });

        QbSdk.initX5Environment(context.getApplicationContext(), cb);
    }

    //配置x5允许全屏
    public void setX5FullscreenFunc(WebView webView, boolean standardFullScreen, boolean supportLiteWnd, int defaultVideoScreen) {
        // When no X5 extension is available the call does nothing. Otherwise the three values are
        // passed under these exact keys to setVideoParams.
        if (webView.getX5WebViewExtension() != null) {

            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", standardFullScreen);

            data.putBoolean("supportLiteWnd", supportLiteWnd);

            data.putInt("DefaultVideoScreen", defaultVideoScreen);

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);

        }
    }

    public void initWebSettings(WebView webView) {
        WebSettings settings = webView.getSettings();

        // The app's private files directory serves as both the database path and the app cache
        // path.
        String dir = BaseApplication.getContext().getFilesDir().getAbsolutePath();

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 渲染优先级

        settings.setPluginsEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);

        settings.setDomStorageEnabled(true);//dom数据存储

        settings.setDatabaseEnabled(true);//设置数据库开启
        settings.setDatabasePath(dir);

        settings.setAppCacheEnabled(true);//应用缓存
        settings.setAppCachePath(dir);

        settings.setGeolocationEnabled(true);//地理位置

        settings.setSaveFormData(true);//表单数据
        settings.setNeedInitialFocus(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        settings.setJavaScriptEnabled(true);//js
        settings.setSupportMultipleWindows(false);//多窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//js自动

        settings.setAllowContentAccess(true);//允许访问内容Provider
        settings.setAllowFileAccess(true);//允许文件访问

        // File access stays on for the app, but pages loaded from file URLs may not reach other
        // files or cross-origin content.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setLoadsImagesAutomatically(false);

        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);//支持手势缩放
        settings.setDisplayZoomControls(false);//隐藏webView缩放按钮

        settings.setMixedContentMode(settings.getMixedContentMode());

        // 有网络时使用默认缓存策略，无网络时优先使用缓存
        if (NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }


}
