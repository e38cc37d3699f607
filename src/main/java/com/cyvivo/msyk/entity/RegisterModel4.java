/*
 * Holds only a success flag with no setter; it stays false unless filled by reflection.
 */
package com.cyvivo.msyk.entity;

/**
 * 注册第四步：注册的返回
 */
public class RegisterModel4 {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
