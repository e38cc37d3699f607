package com.peldetro.base.mod;

import com.peldetro.base.http.HttpListener;
import com.peldetro.base.http.Upload;
import com.peldetro.base.update.utils.FileUtils;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Holds the parameters for one file upload. The default listener cleans up after the request
 * finishes.
 */
public class UploadMsg {
    private String path, sGUID, url, mKey, mHost;
    private int what, CloudStoreType;
    /**
     * Success and failure are handled the same way: delete the local file at path, then cancel the
     * upload keyed by path. The field is read when the callback fires, so whatever value it holds
     * at that moment is used.
     */
    private HttpListener<String> mResponse = new HttpListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            FileUtils.delExists(path);
            Upload.getInstance().cancle(path);
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            FileUtils.delExists(path);
            Upload.getInstance().cancle(path);
        }
    };

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getsGUID() {
        return sGUID;
    }

    public void setsGUID(String sGUID) {
        this.sGUID = sGUID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public HttpListener<String> getResponse() {
        return mResponse;
    }

    /**
     * A replacement listener drops this cleanup, so the file at path is no longer deleted by this
     * object.
     */
    public void setResponse(HttpListener<String> response) {
        mResponse = response;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public int getCloudStoreType() {
        return CloudStoreType;
    }

    public void setCloudStoreType(int cloudStoreType) {
        CloudStoreType = cloudStoreType;
    }
}
