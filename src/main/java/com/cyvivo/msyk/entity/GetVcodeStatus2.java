/*
 * Holds only a success flag with no setter; it stays false unless filled by reflection.
 */
package com.cyvivo.msyk.entity;

/**
 * 忘记密码第二步：验证码状态的返回
 */
public class GetVcodeStatus2 {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
