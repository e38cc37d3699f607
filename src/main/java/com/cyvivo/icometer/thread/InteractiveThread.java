/*
 * Long-polls the server for interactive messages on its own thread, keeping a sequence number that
 * is appended to the request URL. A queue of actions drives the work: 0 fetches the latest
 * sequence and 1 fetches the message at the current sequence. The run loop takes at most one
 * action per 5-second pass. StartClass and WhileClass handle the two kinds of response; a
 * successful response sends the next request directly, while a failure puts an action back on the
 * queue, so retries wait for the loop. stopRun sets a volatile flag that ends the loop and makes
 * later successes be ignored.
 */
package com.cyvivo.icometer.thread;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.http.OnJsonResponse;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.BaseNoHttpUtil;
import com.peldetro.base.utils.JsonUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.icometer.iml.InteractiveListener;
import com.cyvivo.icometer.mod.Interactive;
import com.cyvivo.icometer.mod.MsgContent;
import com.cyvivo.icometer.utils.StringUtils;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 互动线程，注意 一开始先调用 startIcometListen，后调用 doInteractiveListen
 */

public class InteractiveThread extends Thread {

    private String TAG = "InteractiveThread";
    /**
     * Holds pending actions, 0 or 1; it is concurrent because tryAgain is called from response
     * callbacks while the run loop polls it.
     */
    private Queue<Integer> mQueue;

    private InteractiveListener mListener;
    private static final int TIME_OUT = 27000;

    private String mInteractiveUrl;//请求地址，末尾拼接序号

    private WhileClass mWhileClass;
    private StartClass mStartClass;
    private JsonUtils<MsgContent> mContentJsonUtils;

    /**
     * mInteractiveSeq is the sequence the next request asks for; mCacheSeq holds the sequence of
     * the last delivered message.
     */
    private int mInteractiveSeq, mCacheSeq;//记录当前进度

    private volatile boolean isStop;//是否停止线程
    /**
     * Counts consecutive WhileClass failures, and only a successful response resets it.
     */
    private int mFailedIndex = 0;

    public InteractiveThread(InteractiveListener listener) {
        mListener = listener;
        mQueue = new ConcurrentLinkedQueue<>();
        mQueue.add(0);

        UserBean userBean = BaseApplication.getInstance().getUserBean();
        mInteractiveUrl = new Interactive(userBean).getUrl();

        mWhileClass = new WhileClass();
        mStartClass = new StartClass();
        mContentJsonUtils = new JsonUtils<>();
        start();
    }

    @Override
    public void run() {
        super.run();
        while (!isStop) {
            Integer action = mQueue.poll();
            if (action != null) {
                if (action == 0) {
                    startIcometListen();
                } else {
                    doInteractiveListen();
                }
            }
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 刚进入教室调用，目的获取最新的消息序号，当然也可以是长度。
     */
    private void startIcometListen() {
        // The request for sequence 0 is only used to learn the server's current sequence from the
        // reply.
        mInteractiveSeq = 0;
        String url = mInteractiveUrl + mInteractiveSeq;
        BaseNoHttpUtil.getInstance().timeGetRequest(url, mStartClass, TIME_OUT);
    }

    /**
     * 正式开始接收服务端互动消息，失败之后忽略此之前的互动消息
     * 消息沿用 mInteractiveUrl ,序号沿用 mInteractiveSeq
     */
    private void doInteractiveListen() {
        String url = mInteractiveUrl + mInteractiveSeq;

        BaseNoHttpUtil.getInstance().timeGetRequest(url, mWhileClass, TIME_OUT);
    }

    /**
     * 重新请求
     * 0: 刚进入教室调用，目的获取最新的消息序号，当然也可以是长度。
     * 1：正式开始接收服务端互动消息，失败之后忽略此之前的互动消息
     */
    private void tryAgain(int action) {
        mQueue.add(action);
    }

    /**
     * 停止互动线程
     */
    public void stopRun() {
        isStop = true;
    }

    /**
     * 刚进入教室获取序号的情况
     */
    private class StartClass extends OnJsonResponse {
        private MsgContent mContent;

        @Override
        protected void onSuccess(String json) {
            if (isStop) return;

            mContent = mContentJsonUtils.parse(json, MsgContent.class);
            if (mContent != null) {
                int seq = mContent.getSeq();
                // Steps back by one so the latest message is fetched again, unless that would
                // reach zero or below: seq 10 gives 9, seq 1 stays 1, and seq 0 stays 0.
                if (--seq <= 0) seq = mContent.getSeq();
                mInteractiveSeq = seq;
                doInteractiveListen();
            } else {
                // An unparseable reply restarts the sequence lookup on a later loop pass.
                tryAgain(0);
            }
        }

        @Override
        protected void onFailed(String errorMsg) {
            tryAgain(0);
        }
    }

    /**
     * 刚进入教室获取序号之后的持续监听情况
     */
    private class WhileClass extends OnJsonResponse {
        private MsgContent mWhileClassContent;

        @Override
        protected void onSuccess(String json) {
            if (isStop) return;
            mFailedIndex = 0;

            //解析json
            json = StringUtils.formatJson(json);
            List<MsgContent> list = null;
            mWhileClassContent = mContentJsonUtils.parse(json, MsgContent.class);
            // A reply that is not a single object is tried again as a list, keeping only its last
            // element.
            if (mWhileClassContent == null) {
                list = mContentJsonUtils.jsonToList(json, MsgContent.class);
                if (list != null) {
                    mWhileClassContent = list.get(list.size() - 1);
                }
            }
            LogWriter.json(TAG, json);

            //判断是否取到了最后一条消息
            if (mWhileClassContent == null) {
                ++mInteractiveSeq;
                tryAgain(1);
                return;
            }

            //服务端发来List时只取最后一条消息，并按其序号继续拉取
            if (mListener != null) {
                // Example: a message with seq 42 is delivered, and the next request asks for 43.
                MsgContent news = mWhileClassContent;
                mCacheSeq = news.getSeq();
                mInteractiveSeq = mCacheSeq + 1;
                mListener.onInteractiveMsg(news.getContent());
                doInteractiveListen();
            }
            if (list != null) list.clear();
        }


        @Override
        protected void onFailed(String errorMsg) {
            // Failures one to four retry the same sequence on later passes. Once the counter has
            // reached 4, each further failure goes back to the sequence lookup instead, until a
            // success resets the counter.
            if (mFailedIndex == 4) {
                tryAgain(0);
                return;
            }

            ++mFailedIndex;
            if (!isStop) {
                tryAgain(1);
            }
        }
    }
}
