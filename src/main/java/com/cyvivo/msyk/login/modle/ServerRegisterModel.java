/*
 * Holds only a success flag with no setter; it stays false unless filled by reflection.
 */
package com.cyvivo.msyk.login.modle;

/**
 * 登录后注册用户关系的返回
 */
public class ServerRegisterModel {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
