/*
 * Read-only success flag and avatar file id string; the id is null when not filled.
 */
package com.cyvivo.msyk.entity;

/**
 * 头像信息的返回
 */
public class HeadIcon {

    private boolean success;
    private String avatar_file_id;

    public boolean isSuccess() {
        return success;
    }

    public String getAvatar_file_id() {
        return avatar_file_id;
    }
}
