/*
 * Read-only success flag and flag string, defaulting to false and null when not filled.
 */
package com.cyvivo.msyk.entity;

/**
 * 忘记密码第三步：发送验证码的返回
 */
public class SendVcode3 {

    private boolean success;
    private String flag;

    public boolean isSuccess() {
        return success;
    }

    public String getFlag() {
        return flag;
    }
}
