/*
 * Read-only success flag and info text; without setters they keep false and null unless filled by
 * reflection.
 */
package com.cyvivo.msyk.entity;

/**
 * 注册第一步：检查手机号是否可用的返回
 */
public class CheckTelNumModel1 {

    private boolean success;
    private String info;

    public boolean isSuccess() {
        return success;
    }

    public String getInfo() {
        return info;
    }
}
