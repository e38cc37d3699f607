/*
 * Application entry point that, when the process starts, sets up the web view engine, registers
 * the WeChat app id on the main thread and hands network, crash-report and hot-fix setup to a
 * background pool. It keeps the WeChat API handle for other code. It also owns an optional
 * ICometListener, which listenIComet creates and clearIComet releases.
 */
package com.cyvivo.msyk.app;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.utils.BaseNoHttpUtil;
import com.peldetro.base.utils.ThreadPoolProxy;
import com.cyvivo.msyk.global.GlobalConfig;
import com.cyvivo.msyk.interf.ICometListener;
import com.cyvivo.msyk.utils.WebViewUtils;
import com.tencent.bugly.Bugly;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CloudClassApplication extends BaseApplication {

  private ICometListener mICometListener;

  /**
   * Casts the base-class instance, so this works only when this class is the one running as the
   * application.
   */
  public static CloudClassApplication getDsInstance() {
    return (CloudClassApplication) getInstance();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    //初始化X5腾讯浏览器
    WebViewUtils.getInstance().initTbs(this);
    //注册微信APP ID
    regToWx();
    //后台初始化
    ThreadPoolProxy.getInstance().submit(mInitRunnable);
  }

  public void listenIComet() {
    // Each call replaces the field without clearing the previous listener first.
    mICometListener = new ICometListener();
  }

  public void clearIComet() {
    // Calling this before listenIComet, or a second time, does nothing, because the field is
    // already null.
    if (mICometListener != null) {
      mICometListener.clearMemory();
      mICometListener = null;
    }
  }

  /**
   * Runs on a pool thread, so the setup steps here finish at some point after onCreate has
   * returned.
   */
  private Runnable mInitRunnable = () -> {
    //网络请求
    BaseNoHttpUtil.configHttp(getContext());
    //Bugly崩溃日志收集
    initCrashReport();
    //Bugly热修复
    initBugly();
  };

  private IWXAPI api;

  private void regToWx() {
    api = WXAPIFactory.createWXAPI(this, GlobalConfig.WX_APP_ID, true);
    api.registerApp(GlobalConfig.WX_APP_ID);
  }

  public IWXAPI getApi() {
    return api;
  }

  public void setApi(IWXAPI api) {
    this.api = api;
  }

  private void initBugly() {
    Bugly.init(this,"YOUR_BUGLY_APP_ID",false);
  }

}
