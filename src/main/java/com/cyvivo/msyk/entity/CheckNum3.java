/*
 * Holds a single success flag with no setter, so it stays false unless filled by reflection.
 */
package com.cyvivo.msyk.entity;

/**
 * 注册第三步：校验短信验证码的返回
 */
public class CheckNum3 {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
