/*
 * Starts a WeChat payment from a web page. jumpToWxPay checks that WeChat is installed, requests
 * prepay parameters from the server with a GET URL, and hands them to the WeChat API as a PayReq.
 * Results go back through respJS, which calls the page function wxPaySuccess with 3 when WeChat is
 * missing and 0 on failure, flag mismatch or timeout. A Timer and a start time together keep a
 * late response silent after the timeout has already reported.
 */
package com.cyvivo.msyk.utils;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.http.CallServer;
import com.peldetro.base.http.HttpListener;
import com.peldetro.base.utils.DeviceUtils;
import com.peldetro.base.utils.JsonUtils;
import com.peldetro.base.utils.ToastUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.app.CloudClassApplication;
import com.cyvivo.msyk.entity.WxPayReqModel2;
import com.cyvivo.msyk.global.GlobalConfig;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Timer;
import java.util.TimerTask;

public class WxPayUtils {
    private static final String TAG = "WxPay";
    /**
     * Passed to CallServer as the request's what code.
     */
    private static final int WX_PAY_REQUEST_CODE = 1001;

    private static WxPayUtils instance;

    public static WxPayUtils getInstance(){
        if(instance == null){
            instance = new WxPayUtils();
        }
        return instance;
    }

    private WxPayUtils() {

    }

    public void jumpToWxPay(final WebView webView, final String topicIds, final int identityId, final int personId, final String req_flag){
        final BaseApplication context = BaseApplication.getInstance();
        if(!isWXAppInstalledAndSupported(CloudClassApplication.getDsInstance().getApi())){
            respJS(webView,"3");
            ToastUtils.showInfoToast(BaseApplication.getContext().getString(R.string.do_not_installed_wx));
            return ;
        }

        // project_type, validity_type and sign_type are fixed. The other values come from the
        // arguments, the device IP and the partner key.
        String payUrl = GlobalConfig.WXPAY_URL + "&person_id=" + personId + "&identity_id=" + identityId + "&project_type=01&ip=" + NetUtils.getIPAddress(BaseApplication.getInstance()) + "&topic_ids="+topicIds +"&validity_type=04&sign_type=new&partner_key=" + DeviceUtils.getPartner()+"&req_flag="+req_flag;

        LogWriter.d(TAG,"payUrl="+payUrl);
        Request request = NoHttp.createStringRequest(payUrl, RequestMethod.GET);
        final long startTime = System.currentTimeMillis();
        final Timer timer = new Timer();
        // Runs on the Timer's own thread after WX_PAY_CONNECTION_TIMEOUT ms. Because respJS posts
        // to the WebView, reporting 0 works from this thread, and cancel ends the Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                respJS(webView,"0");
                timer.cancel();
                LogWriter.d(TAG,"微信支付超时");
            }
        },GlobalConfig.WX_PAY_CONNECTION_TIMEOUT);
        CallServer.getRequestInstance().add(context, WX_PAY_REQUEST_CODE, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                timer.cancel();
                // If the timeout were 10000 ms and the response arrived after 12000 ms, the timer
                // has already reported 0, so the callback returns without a second report.
                if(System.currentTimeMillis() - startTime >= GlobalConfig.WX_PAY_CONNECTION_TIMEOUT){
                    return ;
                }
                String responseText = response.get();
                LogWriter.d(TAG,"微信支付onSucceed, response:"+responseText);
                if (response.toString().length() > 0) {
                    WxPayReqModel2 reqModel2 = new JsonUtils<WxPayReqModel2>().parse(responseText, WxPayReqModel2.class);

                    if (reqModel2 != null && reqModel2.isSuccess()) {
                        // The server echoes req_flag. A response carrying a different flag is
                        // treated as a failure and reported as 0.
                        if(req_flag.equals(reqModel2.getReq_flag())){
                            LogWriter.d(TAG,"微信支付响应req_type: "+reqModel2.getReq_flag());
                            PayReq req = new PayReq();
                            req.appId = reqModel2.getMessage().getAppid();
                            req.partnerId = reqModel2.getMessage().getPartnerid();
                            req.prepayId = reqModel2.getMessage().getPrepayid();
                            req.nonceStr = reqModel2.getMessage().getNoncestr();
                            // PayReq fields are strings, so the numeric timestamp is converted.
                            req.timeStamp = String.valueOf(reqModel2.getMessage().getTimestamp());
                            req.packageValue = reqModel2.getMessage().getPackageX();
                            req.sign = reqModel2.getMessage().getSign();

                            // Only the request is sent here, and this path reports no result to
                            // the page.
                            CloudClassApplication.getDsInstance().getApi().sendReq(req);
                        }else {
                            respJS(webView,"0");
                        }
                    } else {
                        respJS(webView,"0");
                    }
                } else {
                    respJS(webView,"0");
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                timer.cancel();
                // Same late-response rule as in onSucceed.
                if(System.currentTimeMillis() - startTime >= GlobalConfig.WX_PAY_CONNECTION_TIMEOUT){
                    return;
                }
                respJS(webView,"0");
                LogWriter.d(TAG,"微信支付onFailed, response:"+response.get());
            }
        },true,false);

    }

    public void respJS(WebView webView,String data){
        WebViewUtils.getInstance().callJs(webView, "wxPaySuccess", data, null);
        LogWriter.d(TAG,"微信支付结果:wxPaySuccess: " +data);
    }

    public static boolean isWXAppInstalledAndSupported(IWXAPI api) {
        // Checks installation only; nothing about API support is tested.
        return api.isWXAppInstalled();
    }



}
