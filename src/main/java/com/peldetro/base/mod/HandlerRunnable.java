/*
 * Single-id counterpart: the constructor hands initMsgId() and this instance to the HandlerUtils
 * singleton, and run passes whatever Message setMessage last stored, or null if none, to
 * runByMessage.
 */
package com.peldetro.base.mod;

import android.os.Message;

import com.peldetro.base.utils.HandlerUtils;

/**
 * @desc:Handler的实际处理类,一个Runnable对应一个消息id
 */
public abstract class HandlerRunnable implements Runnable {

    private Message mMessage;

    public void setMessage(Message message) {
        mMessage = message;
    }


    /**
     * 构造方法,为消息id注册当前Runnable
     */
    protected HandlerRunnable() {
        HandlerUtils.getInstance().setWhatRunnable(initMsgId(),this);
    }


    /**
     * @return 返回想要使用的 消息id
     */
    protected abstract int initMsgId();

    @Override
    public void run() {
        runByMessage(mMessage);
    }


    /**
     * 处理收到的消息
     */
    protected abstract void runByMessage(Message message);
}
