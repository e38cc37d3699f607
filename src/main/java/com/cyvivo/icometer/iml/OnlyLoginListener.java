package com.cyvivo.icometer.iml;

/**
 * 踢出重复登录的监听
 */
public interface OnlyLoginListener {

    /**
     * 服务端记录的登录MAC地址与本机不同
     */
    void onMacChange();
}
