/*
 * Holds app-wide constants: server base addresses, the log tag, the user-agent and JS bridge
 * markers, WeChat app settings, and the partner_dx values, which are two model strings and a
 * package name. WXPAY_URL is built once when the class initialises, from SERVER_ADDRESS and a pay
 * path that ends in "?", so callers append query parameters directly.
 */
package com.cyvivo.msyk.global;

/**
 * 定义程序全局变量
 */
public class GlobalConfig {
    public static final String SERVER_ADDRESS = "http://www.cloudclass.example";
    public static final String CYVIVO_ADDRESS = "http://www.cloudclass.example";
    /*** LOG日志标头*/
    public final static String TAG = "CloudClass";
    // JS配置
    public static final String USER_AGENT_STRING = "app/cloudClass";
    /** 微信支付功能中appId */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** 微信支付请求超时时间 */
    public static final long WX_PAY_CONNECTION_TIMEOUT = 5000L;
    /** 微信支付请求接口 */
    private static String WXPAY_INTERFACE = "/app_yy/wxPay/wxjfApp?";
    /** 微信支付请求地址 */
    public static final String WXPAY_URL = SERVER_ADDRESS + WXPAY_INTERFACE;
    /** js标识 */
    public static final String JS_FLAG = "cloudClass";
    /* partner */
    public static final String PARTNER_DX_FLAG = "partner_dx";
    public static final String PARTNER_DX_MODEL_1 = "V1930A";
    public static final String PARTNER_DX_MODEL_2 = "QP101";
    public static final String PARTNER_DX_PKG_NAME = "com.guoyufintech.childrenclient";

}
