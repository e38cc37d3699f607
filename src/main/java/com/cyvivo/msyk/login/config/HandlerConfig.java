/*
 * Handler what codes for login outcomes, offset from 2300; LoginApi posts LOGIN_FIAL and
 * LOGIN_REPLACE when no listener is set.
 */
package com.cyvivo.msyk.login.config;

/**
 * 登录相关的 Handler 消息 what 值
 */
public class HandlerConfig {
    final static int TITLE = 2300;
    public final static int LOGIN_SUC = TITLE + 1;//2301
    public final static int LOGIN_FIAL = TITLE + 2;//2302
    public final static int LOGIN_CANCEL = TITLE + 3;//2303
    public final static int LOGIN_REPLACE = TITLE + 4;//2304
}
