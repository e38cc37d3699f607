package com.cyvivo.icometer.iml;

/**
 * 推送消息回调：互动消息与重复登录通知
 */
public interface CallBackMsg {

    /**
     * 收到互动消息
     *
     * @param msg 消息内容
     */
    void onInteractiveMsg(String msg);

    /**
     * 账号在其他设备登录
     */
    void onOnlyLoginMacChange();
}
