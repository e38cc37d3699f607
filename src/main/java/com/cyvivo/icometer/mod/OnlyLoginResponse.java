/*
 * Carries the MAC the server reports for the current login, which the checking thread compares
 * with this device's own MAC.
 */
package com.cyvivo.icometer.mod;

/**
 * 踢出登录的类
 */
public class OnlyLoginResponse {

    private String Mac;

    public OnlyLoginResponse() {

    }

    public String getMac() {
        return Mac;
    }

    public void setMac(String mac) {
        Mac = mac;
    }
}
