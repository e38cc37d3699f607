/*
 * Read-only success flag plus class name and id; when not filled they default to false, null and
 * 0.
 */
package com.cyvivo.msyk.login.modle;

/**
 * 用户信息的返回：班级
 */
public class UserInfoModel {

    private boolean success;
    private String class_name;
    private int class_id;

    public boolean isSuccess() {
        return success;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getClass_id() {
        return class_id;
    }
}
