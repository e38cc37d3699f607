package com.cyvivo.icometer.iml;

/**
 * 互动线程的消息监听
 */
public interface InteractiveListener {

    /**
     * 收到一条互动消息
     *
     * @param msg 消息内容
     */
    void onInteractiveMsg(String msg);
}
