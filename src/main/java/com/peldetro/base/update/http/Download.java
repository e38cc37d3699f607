/*
 * Keeps one process-wide registry of downloads keyed by tag, which is also the URL given to
 * NoHttp. start replaces any request already held for that tag and queues the new one on
 * CallServer's shared download queue. cancle, clearLoading and cancelAll stop requests, and the
 * query methods read the same ConcurrentHashMap. Files are saved to the directory
 * FileUtils.getUpdateDir returned when the instance was built.
 */
package com.peldetro.base.update.http;

import android.content.Context;

import com.peldetro.base.http.CallServer;
import com.peldetro.base.update.utils.FileUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Download {
    private static Download sDownload;
    private Context mContext;
    private String mDirPath;
    private Map<String, DownloadRequest> mRequestMap = null;

    private Download(Context context) {
        mContext = context;
        mDirPath = FileUtils.getUpdateDir(mContext);
        mRequestMap = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked lazy creation: only the context from the first call is kept, and later
     * contexts are ignored.
     */
    public static Download getInstance(Context context) {
        if (sDownload == null) {
            synchronized (Download.class) {
                if (sDownload == null) {
                    sDownload = new Download(context);
                }
            }
        }

        return sDownload;
    }

    /**
     * Returns -1 in every case, so progress and results reach the caller only through listener.
     */
    public int start(String tag, String fileName, DownloadListener listener) {
        // 根据tag从Map里取正在下载的DownloadRequest
        DownloadRequest downloadingRequest = getExistDownloadRequest(tag);
        if (downloadingRequest != null) {
            // 已有同一地址的下载，停止旧的
            downloadingRequest.cancel();
            mRequestMap.remove(tag);
        }

        // 创建新的下载请求
        DownloadRequest request = NoHttp.createDownloadRequest(tag, mDirPath, fileName,
                true, true);
        request.setConnectTimeout(1500);
        mRequestMap.put(tag, request);
        final int what = 0;
        // Every request uses what = 0, so listeners cannot tell downloads apart by that id.
        CallServer.getDownloadInstance().add(what, request, listener);
        return -1;
    }

    //取消下载事件
    public void cancle(String tag) {
        if (tag == null) return;
        DownloadRequest downloadingRequest = getExistDownloadRequest(tag);
        if (downloadingRequest != null) {
            mRequestMap.remove(tag);
            downloadingRequest.cancel();
        }
    }

    //获取下载状态
    private boolean isCanceled(String tag) {
        DownloadRequest request = getExistDownloadRequest(tag);
        if (request != null) {
            return request.isCanceled();
        } else {
            return false;
        }
    }

    /**
     * 查询当前是否有3个以上下载任务
     *
     * @return 下载队列是否挤满
     */
    public boolean queueIsPacked() {
        // Counts entries that are not canceled and stops at the third. For example, with A, B and
        // C live and D canceled, size reaches 3 at C and the method returns true. With only A and
        // B live it returns false.
        int size = 0;
        Iterator<String> iterator = mRequestMap.keySet().iterator();
        while (iterator.hasNext()) {
            String tag = iterator.next();
            if (!mRequestMap.get(tag).isCanceled()) {
                size++;
                if (size > 2) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * @param tag 下载地址
     * @return 是否已经在下载列表中
     */
    public boolean isHasQueue(String tag) {
        Iterator<String> iterator = mRequestMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (tag.equals(key)) {
                // A tag that is present but canceled, as cancelAll leaves entries, counts as not
                // queued.
                return !isCanceled(key);
            }
        }
        return false;
    }

    /**
     * 取消不在给定列表中的下载
     */
    public void clearLoading(List<String> downedLoadings) {
        // Walks a copy of the keys, so the removals cancle makes do not touch the set being
        // iterated. Each tag missing from downedLoadings is canceled and removed.
        Set<String> keys = new HashSet<>();
        keys.addAll(mRequestMap.keySet());
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (!downedLoadings.contains(key)) {
                cancle(key);
            }
        }
        keys.clear();
    }
    private DownloadRequest getExistDownloadRequest(String tag) {
        if (mRequestMap.containsKey(tag)) {
            return mRequestMap.get(tag);
        }
        return null;
    }

    public void cancelAll(){
        // Cancels every request but leaves the entries in the map, so queueIsPacked and isHasQueue
        // treat them as idle until start replaces them or cancle removes them.
        Iterator<String> iterator=mRequestMap.keySet().iterator();
        while (iterator.hasNext()){

            String key=iterator.next();

            mRequestMap.get(key).cancel();

        }
    }
}
