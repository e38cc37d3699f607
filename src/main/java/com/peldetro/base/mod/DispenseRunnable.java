/*
 * Base for a Runnable that serves several message ids: the constructor takes the ids from
 * initMsgIds and hands each one, with this instance, to the HandlerUtils singleton. run passes
 * whatever Message setMessage last stored, or null if none, to runByMessage.
 */
package com.peldetro.base.mod;

import android.os.Message;

import com.peldetro.base.utils.HandlerUtils;

import java.util.ArrayList;

/**
 * @desc:Handler的实际处理类,一个Runnable可对应多个消息id
 */
public abstract class DispenseRunnable implements Runnable {

    private Message mMessage;

    private ArrayList<Integer> mTags;

    public void setMessage(Message message) {
        mMessage = message;
    }

    /**
     * 构造方法,为每个消息id注册当前Runnable
     */
    protected DispenseRunnable() {
        // initMsgIds runs inside this constructor, before any subclass field initializers. A null
        // list skips registration and also makes clearMemory do nothing.
        mTags = initMsgIds();
        if (mTags == null) {
            return;
        }
        for (int id : mTags) {
            HandlerUtils.getInstance().setWhatRunnable(id,this);
        }
    }


    /**
     * @return 返回想要使用的 消息id
     */
    protected abstract ArrayList<Integer> initMsgIds();

    @Override
    public void run() {
        runByMessage(mMessage);
    }

    public void clearMemory(){
        if (mTags == null) {
            return;
        }
        // Passes the same ids that were registered to clearId.
        for (int id : mTags) {
            HandlerUtils.getInstance().clearId(id);
        }
    }


    /**
     * 处理收到的消息
     */
    protected abstract void runByMessage(Message message);
}
