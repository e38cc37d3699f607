/*
 * Read-only success flag and flag string, defaulting to false and null when not filled.
 */
package com.cyvivo.msyk.entity;

/**
 * 忘记密码第四步：校验验证码的返回
 */
public class CheckVcode4 {

    private boolean success;
    private String flag;

    public boolean isSuccess() {
        return success;
    }

    public String getFlag() {
        return flag;
    }
}
