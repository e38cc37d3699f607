/*
 * Mutable row of a name, a number, an int icon and a separate copy text, each set and read through
 * plain accessors with no checks.
 */
package com.cyvivo.msyk.entity;

/**
 * 联系我们的一行
 */
public class ContactItemModel {

    private String name;
    private String num;
    private int icon;
    /**
     * Kept apart from num, so the text offered for copying can differ from the number shown.
     */
    private String copyText;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getCopyText() {
        return copyText;
    }

    public void setCopyText(String copyText) {
        this.copyText = copyText;
    }
}
