/*
 * Read-only success flag and info text, defaulting to false and null when not filled.
 */
package com.cyvivo.msyk.entity;

/**
 * 注册第二步：发送短信验证码的返回
 */
public class GetMsgCheckNum2 {

    private boolean success;
    private String info;

    public boolean isSuccess() {
        return success;
    }

    public String getInfo() {
        return info;
    }
}
