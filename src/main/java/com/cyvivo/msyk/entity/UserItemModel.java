/*
 * Mutable pair of an int icon id and a name for one menu row, with plain accessors and no checks.
 */
package com.cyvivo.msyk.entity;

/**
 * 我的页面菜单的一行
 */
public class UserItemModel {

    private int iconId;
    private String name;

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
