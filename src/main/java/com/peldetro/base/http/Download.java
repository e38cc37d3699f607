/*
 * Singleton wrapper over NoHttp downloads that tracks one request per URL in a concurrent map.
 * Starting a URL that already has a request cancels and replaces it, then queues the new request
 * on CallServer's download queue with the caller's listener. The cancel, count, lookup and cleanup
 * methods all read that same map. Entries leave it only through cancle, which clearLoading and
 * cancelAll both call, or through replacement, so finished downloads stay in the map.
 */
package com.peldetro.base.http;

import com.peldetro.base.mod.DownloadMsg;
import com.peldetro.logreport.save.imp.LogWriter;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NoHttp下载
 */

public class Download {

    private static Download sDownload;
    //下载请求
    private Map<String, DownloadRequest> mRequestMap = null;


    private Download() {
        mRequestMap = new ConcurrentHashMap<>();
    }

    /**
     * Lazy creation under a class lock. The inner null check stops two threads that both saw null
     * from each creating an instance.
     */
    public static Download getInstance() {
        if (sDownload == null) {
            synchronized (Download.class) {
                if (sDownload == null) {
                    sDownload = new Download();
                }
            }
        }
        return sDownload;
    }

    /**
     * 开始下载
     */
    public int start(String url, String fileFolder, String fileName, DownloadListener downloadListener) {
        // Restarting the same URL cancels the old request first, so only one request per URL is
        // tracked.
        DownloadRequest downloadRequest = getExistDownloadRequest(url);
        if (downloadRequest != null) {
            downloadRequest.cancel();
            mRequestMap.remove(url);
        }
        downloadRequest = NoHttp.createDownloadRequest(url,
                fileFolder, fileName , true, true);
        // The connect timeout is 5 * 1000 = 5000 ms.
        downloadRequest.setConnectTimeout(5 * 1000);
        mRequestMap.put(url, downloadRequest);
        // Every request is queued with what 0, and the method returns -1 in every case.
        int what = 0;
        // what区分下载。
        CallServer.getDownloadInstance().add(what, downloadRequest, downloadListener);
        return -1;
    }

    /**
     * Same flow as the URL overload, with the URL, folder and file name taken from the
     * DownloadMsg.
     */
    public int start(DownloadMsg downloadMsg, DownloadListener downloadListener) {
        LogWriter.d("Download","DownloadMsg url:"+ downloadMsg.getUrl()+" ,dir:"+downloadMsg.getDir()+downloadMsg.getFileName());
        String fileFolder = downloadMsg.getDir();
        DownloadRequest downloadRequest = getExistDownloadRequest(downloadMsg.getUrl());
        if (downloadRequest != null) {
            downloadRequest.cancel();
            mRequestMap.remove(downloadMsg.getUrl());
        }
        downloadRequest = NoHttp.createDownloadRequest(downloadMsg.getUrl(),
                fileFolder, downloadMsg.getFileName() , true, true);
        downloadRequest.setConnectTimeout(5 * 1000);
        mRequestMap.put(downloadMsg.getUrl(), downloadRequest);
        int what = 0;
        // what区分下载。
        CallServer.getDownloadInstance().add(what, downloadRequest, downloadListener);
        return -1;
    }

    /**
     * 取消下载
     *
     * @param url
     */
    public void cancle(String url) {
        // Null URLs are ignored. The entry is removed before cancelling, so the lookup methods no
        // longer see it.
        if (url == null)
            return;
        DownloadRequest request = getExistDownloadRequest(url);
        if (request != null) {
            mRequestMap.remove(url);
            request.cancel();
        }
    }

    private boolean isCanceled(String url) {
        DownloadRequest request = getExistDownloadRequest(url);
        if (request != null) {
            return request.isCanceled();
        }
        return false;
    }

    //未取消的下载数是否超过2个
    public boolean queueIsPacked() {
        // Skips cancelled requests and returns true as soon as a third request is found, meaning
        // more than two are tracked. Finished downloads still in the map are counted too.
        int count = 0;
        Set<String> urls = mRequestMap.keySet();
        for (String url : urls) {
            DownloadRequest request = mRequestMap.get(url);
            if (request.isCanceled()) {
                continue;
            }
            if (++count > 2) {
                return true;
            }
        }
        return false;
    }

    //该url是否有未取消的下载请求
    public boolean isHasQueue(String url) {
        // A URL that isn't tracked, or whose request is cancelled, gives false.
        Set<String> urls = mRequestMap.keySet();
        for (String key : urls) {
            if (key.equals(url)) {
                return !isCanceled(key);
            }
        }
        return false;
    }

    //取消不在列表中的下载
    public void clearLoading(List<String> urlList) {
        // The loop runs over a copy of the keys, because cancle removes entries from the map.
        // Every URL missing from urlList is cancelled and dropped.
        Set<String> urls = new HashSet<>();
        urls.addAll(mRequestMap.keySet());
        for (String url : urls) {
            if(!urlList.contains(url)) {
                cancle(url);
            }
        }
        urls.clear();
    }

    private DownloadRequest getExistDownloadRequest(String url) {
        if (mRequestMap.containsKey(url)) {
            return mRequestMap.get(url);
        }else {
            return null;
        }
    }

    public void cancelAll() {
        // Cancels and drops every tracked request, iterating over a copy of the keys while cancle
        // removes map entries.
        Set<String> urls = new HashSet<>(mRequestMap.keySet());
        for (String url : urls) {
            cancle(url);
        }
        urls.clear();
    }
}
