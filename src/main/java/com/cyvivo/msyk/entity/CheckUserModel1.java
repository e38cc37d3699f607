/*
 * Read-only success flag plus flag and info strings; with no setters, each stays at its default
 * (false, null) unless filled by reflection.
 */
package com.cyvivo.msyk.entity;

/**
 * 忘记密码第一步：按登录名检查用户的返回，flag 供后续步骤使用
 */
public class CheckUserModel1 {

    private boolean success;
    private String flag;
    private String info;

    public boolean isSuccess() {
        return success;
    }

    public String getFlag() {
        return flag;
    }

    public String getInfo() {
        return info;
    }
}
