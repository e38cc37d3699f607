/*
 * Holds only a success flag with no setter; it stays false unless filled by reflection.
 */
package com.cyvivo.msyk.entity;

/**
 * 忘记密码第五步：设置新密码的返回
 */
public class SetNewPwd5 {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
