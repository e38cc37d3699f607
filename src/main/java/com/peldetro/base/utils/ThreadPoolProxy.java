/*
 * Holds one eagerly created ThreadPoolExecutor for the whole process and forwards execute, submit
 * and remove to it. The executor is built in the constructor with core size 5, maximum 10, a 3000
 * ms keep-alive and an unbounded queue.
 */
package com.peldetro.base.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池
 */

public class ThreadPoolProxy {

    private static ThreadPoolProxy sInstance = new ThreadPoolProxy(5, 10);

    private ThreadPoolExecutor mExecutor;
    private int                mCorePoolSize;
    private int                mMaximumPoolSize;

    private ThreadPoolProxy(int corePoolSize, int maximumPoolSize) {
        mCorePoolSize = corePoolSize;
        mMaximumPoolSize = maximumPoolSize;
        initThreadPoolExecutor();
    }

    public static ThreadPoolProxy getInstance() {
        return sInstance;
    }

    private void initThreadPoolExecutor() {
        // The double check under the class lock builds the executor when it is null, shut down or
        // terminated; only the constructor calls it.
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            synchronized (ThreadPoolProxy.class) {
                if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
                    TimeUnit unit = TimeUnit.MILLISECONDS;
                    // The unbounded LinkedBlockingDeque accepts every task, so extra tasks wait
                    // and the pool does not grow past its 5 core threads.
                    BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<>();
                    ThreadFactory threadFactory = Executors.defaultThreadFactory();
                    // DiscardPolicy silently drops rejected tasks, for example those sent after
                    // shutdown.
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardPolicy();
                    mExecutor = new ThreadPoolExecutor(mCorePoolSize, mMaximumPoolSize, 3000, unit, workQueue,
                            threadFactory, handler);
                }
            }
        }
    }

    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    public Future submit(Runnable task) {
        return mExecutor.submit(task);
    }

    public void remove(Runnable task) {
        mExecutor.remove(task);
    }

}
