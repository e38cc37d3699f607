/*
 * Hosts a WebView built in code inside the inflated layout and manages a loading indicator, a 30
 * second load timeout, an error page and payment messages. initialize runs inflation, view setup,
 * web settings and the message handler in that order. Page callbacks drive shared state:
 * onPageStarted schedules the timeout and shows the spinner, onProgressChanged reveals the page at
 * 90 percent, and onPageFinished cancels the timeout and sets loadSucceed from loadFailed.
 * Messages handled by mDispenseRunnable reload the last URL, switch to the error page on timeout,
 * and relay payment requests and results between the page and WxPayUtils.
 */
package com.cyvivo.msyk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldetro.base.mod.DispenseRunnable;
import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.JsonUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.entity.WxPayInfoModel;
import com.cyvivo.msyk.global.HandlerConfig;
import com.cyvivo.msyk.interf.CloudClassJavascriptInterface;
import com.cyvivo.msyk.utils.WebViewUtils;
import com.cyvivo.msyk.utils.WxPayUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WebViewLayout extends RelativeLayout {
	/**
	 * Load timeout in milliseconds, scheduled on each page start and cancelled on each page
	 * finish.
	 */
	private static final int TIME_OUT_PERIOD = 30000;
	private AVLoadingIndicatorView mAvLoading;
	private DispenseRunnable mDispenseRunnable;
	/**
	 * Local asset shown after a timeout or a main-frame error; onPageFinished never counts it as a
	 * success.
	 */
	private static final String ERROR_PAGE_URL = "file:///android_asset/loadErrorPage.html";
	private LinearLayout mLlProgress;
	private CloudClassJavascriptInterface mJavascriptInterface;
	private Context mContext;
	private WebView mWebView;
	private RelativeLayout mRoot;
	private String mLoadUrl;
	/**
	 * 最近一次请求加载的URL
	 */
	private String mLastUrl;

	/**
	 * Set by reported errors and by the timeout, and cleared in onPageStarted; onPageFinished
	 * reads it to decide loadSucceed.
	 */
	private boolean loadFailed;
	private boolean loadSucceed;
	/**
	 * Latest progress from onProgressChanged, from 0 to 100.
	 */
	private int mLoadProgress;
	private boolean isSub;

	public WebViewLayout(Context context) {
		super(context);
		initialize(context);
	}

	public WebViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}


	public void initialize(Context context) {
		mContext = context;
		inflate(context, R.layout.layout_web_view, this);
		// initView must create mWebView before initWebSettings configures it.
		initView();
		initWebSettings();
		initEvent();
	}


	private void initEvent() {
		mDispenseRunnable = new DispenseRunnable() {
			@Override
			protected void runByMessage(Message msg) {
				switch (msg.what) {
					case HandlerConfig.LOAD_TIMEOUT:
						doReceivedError();
						LogWriter.d("CloudClass", "网页加载超时, 加载提示网页");
						break;
					// Reloads mLastUrl, which only loadUrl sets, so the error page loaded by
					// doReceivedError does not replace it.
					case HandlerConfig.RELOAD_URL:
						if (mWebView != null) {
							mWebView.loadUrl(mLastUrl);
						}
						break;
					case HandlerConfig.WX_PAY_RESPONSE:
						String state;
						// Maps the result code in arg1 to the string sent back to the page: 0
						// gives "1", -1 gives "0", -2 gives "2", and anything else gives "-1".
						switch (msg.arg1) {
							case 0:
								state = "1";
								break;
							case -1:
								state = "0";
								break;
							case -2:
								state = "2";
								break;
							default:
								state = "-1";
								break;
						}

						WxPayUtils.getInstance().respJS(mWebView, state);

						break;

					case HandlerConfig.WX_PAY_REQUEST:
						//解析请求参数
						String params = (String) msg.obj;
						JsonUtils<WxPayInfoModel> infoJsonUtils = new JsonUtils<>();
						// The payload in msg.obj is a JSON string, and a fresh random UUID is sent
						// as req_type with each request.
						WxPayInfoModel infoModel = infoJsonUtils.parse(params, WxPayInfoModel.class);
						//参数名cp_id
						String cp_id = infoModel.getCp_id();
						int identity_id = infoModel.getIdentity_id();
						int person_id = infoModel.getPerson_id();
						String req_type = UUID.randomUUID() + "";
						LogWriter.d("CloudClass", "微信支付请求req_type: " + req_type);
						//调用微信支付
						WxPayUtils.getInstance().jumpToWxPay(mWebView, cp_id, identity_id, person_id, req_type);
						break;
				}
			}

			@Override
			protected ArrayList<Integer> initMsgIds() {
				ArrayList<Integer> ids = new ArrayList<>();
				ids.add(HandlerConfig.LOAD_TIMEOUT);
				ids.add(HandlerConfig.RELOAD_URL);
				ids.add(HandlerConfig.WX_PAY_REQUEST);
				ids.add(HandlerConfig.WX_PAY_RESPONSE);
				return ids;
			}
		};

	}

	private void initView() {
		mRoot = findViewById(R.id.rl_root);
		mLlProgress = findViewById(R.id.ll_pb);
		mAvLoading = findViewById(R.id.av_h5_loading);
		// The WebView is added to rl_root in code, filling it, and stays GONE until loading
		// reaches 90 percent.
		mWebView = new WebView(mContext);
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(lp);
		mRoot.addView(mWebView);
		mWebView.setVisibility(GONE);
	}

	private void initWebSettings() {
		WebViewUtils.getInstance().initWebSettings(mWebView);
		initJavaScript();
		mWebView.setWebChromeClient(new CloudClassWebChromeClient());
		mWebView.setWebViewClient(new CloudClassWebViewClient());
		WebViewUtils.getInstance().setX5FullscreenFunc(mWebView,true,false,1);
	}

	private void initJavaScript() {
		mJavascriptInterface = new CloudClassJavascriptInterface();
		// Pages reach mJavascriptInterface under the JavaScript name cloudClass.
		mWebView.addJavascriptInterface(mJavascriptInterface, "cloudClass");
	}

	/**
	 * 递归获取所有子孙View
	 */
	public List<View> getAllChildViews(View view) {
		// Depth-first preorder that leaves out the starting view: a root with children A (holding
		// a1) and B yields A, a1, B, and a view that is not a ViewGroup yields an empty list.
		List<View> list = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View viewChild = vp.getChildAt(i);
				list.add(viewChild);
				list.addAll(getAllChildViews(viewChild));
			}
		}
		return list;
	}


	/**
	 * 异常时加载错误页
	 */
	private void doReceivedError() {
		// onPageStarted clears this flag again when the error page starts loading, so
		// onPageFinished relies on its URL check to keep loadSucceed false.
		loadFailed = true;
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.loadUrl(ERROR_PAGE_URL);
		}
	}


	private class CloudClassWebChromeClient extends WebChromeClient {
		/**
		 * Callback for the current full-screen view, kept until onHideCustomView.
		 */
		IX5WebChromeClient.CustomViewCallback callback;

		/**
		 * js弹框
		 */
		@Override
		public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
			return super.onJsAlert(webView, url, message, jsResult);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			mLoadProgress = newProgress;
			// The page is revealed at 90 percent rather than when the finish callback arrives.
			if (newProgress >= 90) {
				if (mAvLoading != null)
					mAvLoading.smoothToHide();
				if (mLlProgress != null)
					mLlProgress.setVisibility(INVISIBLE);
				if (mWebView != null)
					mWebView.setVisibility(VISIBLE);
			}
		}


		@Override
		public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {//进入全屏
			//按全屏控件树的大小隐藏其中部分控件
			List<View> allChildViews = getAllChildViews(view);
			// Specific descendants are hidden only when the full-screen tree holds exactly 26, 29,
			// 35 or 38 views; any other size leaves the tree untouched.
			if (allChildViews.size() == 26) {
				allChildViews.get(12).setVisibility(GONE);
				allChildViews.get(14).setVisibility(GONE);
				allChildViews.get(23).setVisibility(GONE);
			}else if (allChildViews.size() == 29) {
				allChildViews.get(15).setVisibility(GONE);
				allChildViews.get(17).setVisibility(GONE);
				allChildViews.get(26).setVisibility(GONE);
			} else if (allChildViews.size() == 35) {
				allChildViews.get(13).setVisibility(GONE);
				allChildViews.get(23).setVisibility(GONE);
				allChildViews.get(30).setVisibility(GONE);
				allChildViews.get(31).setVisibility(GONE);
			} else if (allChildViews.size() == 38) {
				allChildViews.get(16).setVisibility(GONE);
				allChildViews.get(26).setVisibility(GONE);
				allChildViews.get(33).setVisibility(GONE);
				allChildViews.get(34).setVisibility(GONE);
			}

			this.callback = callback;
		}


		@Override
		public void onHideCustomView() {//退出全屏
			LogWriter.d("CloudClass", "onHideCustomView");
			// Notifies the stored callback once and drops it, so a repeated hide call does
			// nothing.
			if (callback != null) {
				callback.onCustomViewHidden();
				callback = null;
			}
		}
	}

	private class CloudClassWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogWriter.d("CloudClass", "url加载Android 6.0 以下" + url);
			return super.shouldOverrideUrlLoading(view, url);

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return super.shouldOverrideUrlLoading(view, request);

		}


		@Override
		public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
			super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
			LogWriter.d("CloudClass", "onReceivedHttpError:errorCode="
					+ webResourceResponse.getStatusCode());

			// HTTP errors only mark the load failed; the page stays and no error page is loaded.
			loadFailed = true;
		}

		@Override
		public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
			super.onReceivedError(webView, errorCode, description, failingUrl);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				LogWriter.d("CloudClass", "Android 6.0以下 onReceivedError:errorCode="
						+ errorCode + ", description=" + description);
			}
			// Called for the main page only (the newer form forwards main-frame errors here).
			doReceivedError();

		}

		@Override
		public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
			// This form only logs; switching to the error page happens in the four-argument form
			// or on timeout.
			super.onReceivedError(webView, webResourceRequest, webResourceError);
			LogWriter.d("CloudClass", "Android 6.0以上 onReceivedError:errorCode="
					+ webResourceError.getErrorCode() + ", description=" + webResourceError.getDescription().toString());

		}


		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			LogWriter.d("CloudClass", "onReceivedSslError:" + sslError.getPrimaryError());
			// Cancelling stops the load of a page with a certificate error instead of going on.
			if (sslErrorHandler != null) {
				sslErrorHandler.cancel();
			}
		}

		@Override
		public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
			super.onPageStarted(webView, url, bitmap);
			try {
				//30S加载超时
				HandlerUtils.getInstance().sendMessageDelayed(HandlerConfig.LOAD_TIMEOUT, TIME_OUT_PERIOD);

				// Shows the spinner only when the page had been revealed or the progress bar
				// hidden, so a start while the spinner already shows leaves it as it is.
				if (mLlProgress.getVisibility() == INVISIBLE || mWebView.getVisibility() == VISIBLE) {
					mAvLoading.smoothToShow();
					mLlProgress.setVisibility(VISIBLE);
					mWebView.setVisibility(INVISIBLE);
				}
				LogWriter.d("CloudClass", "开始加载: " + url);
				loadFailed = false;
				loadSucceed = false;
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}


		@Override
		public void onPageFinished(WebView webView, String url) {
			super.onPageFinished(webView, url);
			int progress = mLoadProgress;
			// Cancels the pending timeout so a page that finished in time is not replaced by the
			// error page.
			HandlerUtils.getInstance().removeCallback(HandlerConfig.LOAD_TIMEOUT);
			//加载完成后恢复自动加载图片
			mWebView.getSettings().setLoadsImagesAutomatically(true);

			if (loadFailed || ERROR_PAGE_URL.equals(url)) {
				loadSucceed = false;
				LogWriter.d("CloudClass", "加载完成:loadSucceed = false");
			} else {
				loadSucceed = true;
				LogWriter.d("CloudClass", "加载完成:loadSucceed = true");
			}
			CookieSyncManager.createInstance(mContext).sync();//同步cookie
		}
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
		mLastUrl = url;
	}

	public WebView getWebView() {
		return mWebView;
	}

	public boolean isLoadSucceed() {
		return loadSucceed;
	}

	public boolean isLoadFailed() {
		return loadFailed;
	}

	public void setSub(boolean sub) {
		isSub = sub;
	}

	/**
	 * Call last: afterwards mWebView is null, so loadUrl would throw and getWebView returns null.
	 */
	public void release() {
		if (mWebView != null) {
			mWebView.setVisibility(GONE);
			mWebView.removeAllViews();//移除所有子View
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears mDispenseRunnable's state when the view leaves its window; only release destroys
		// the WebView itself.
		mDispenseRunnable.clearMemory();
	}
}
