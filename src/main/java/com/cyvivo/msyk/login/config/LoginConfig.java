package com.cyvivo.msyk.login.config;

/**
 * des :配置 LoginApi 调用
 */
public class LoginConfig {
    public static final int SYS_REGIST = 2;//注册
    public static final int DO_LOGIN = 1;//登录
    public static final int QQ_LOGIN = 4;//QQ登录
    public static final int USER_INFO = 3;//用户信息
    public static final int TEL_HOME_LOCATION = 5;

    public static final int DO_LOGIN_TIMEOUT = 5000;//登录接口超时时长
    public static final int QQ_LOGIN_TIMEOUT = 2000;//QQ登录接口超时时长
    public static final int USER_INFO_TIMEOUT = 3000;//用户信息接口超时时长
    public static final int TEL_HOME_LOCATION_TIMEOUT = 3000;//获取位置的接口超时时长
    public static final int SYS_REGIST_TIMEOUT = 3000;//登录注册接口超时时长
}
