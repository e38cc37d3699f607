/*
 * Read-only success flag and province name; the province is null when not filled.
 */
package com.cyvivo.msyk.login.modle;

/**
 * 手机号归属地的返回
 */
public class TelHomeLocationModel {

    private boolean success;
    private String province;

    public boolean isSuccess() {
        return success;
    }

    public String getProvince() {
        return province;
    }
}
