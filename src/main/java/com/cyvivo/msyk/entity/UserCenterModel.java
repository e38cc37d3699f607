/*
 * Mutable title and content pair for one display row, with plain getters and setters and no checks
 * on either value.
 */
package com.cyvivo.msyk.entity;

/**
 * 个人中心的一行
 */
public class UserCenterModel {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
