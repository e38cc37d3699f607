/*
 * Uploads a file to object storage through a chain of calls on one shared singleton.
 * startHWCloudUpload stores the file, listener and user data, builds a cookie and calls
 * getUploadInfo, which blocks on a POST for the signature fields. On success it calls
 * startUploadFile, which blocks on a GET for the bucket domain and then queues an asynchronous
 * multipart POST carrying the signed fields and the file. Progress events go to the
 * ProgressListener, the server reply goes to the response object from UploadMsg, and cancle stops
 * an upload by the path it was registered under. All request state lives in instance fields, so
 * each new upload overwrites the previous upload's values.
 */
package com.peldetro.base.utils;

import android.content.Context;
import android.util.Log;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.http.CallServer;
import com.peldetro.base.mod.UploadMsg;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.SimpleUploadListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HWCloudUtils {
    /**
     * Static, and replaced on every startHWCloudUpload. startUploadFile keeps the one it starts
     * with, so each upload's events go to its own caller's listener.
     */
    public static ProgressListener mListener;
    private static volatile HWCloudUtils sHWCloudUtils;
    /**
     * Maps UploadMsg.getPath() to the file body of its upload so that cancle can find it; a second
     * upload with the same path replaces the earlier entry.
     */
    private HashMap<String, FileBinary> mFileBinaryMap = new HashMap<String, FileBinary>();

    //    after set info and get upload info,start upload
    File mFile;  //要上传的文件
    private Context mContext;
    private FileBinary binary;
    private Request<String> mRequest;

    //    set info
    String sGUID;
    String mUrl;  //获取Signature接口
    /**
     * mUrl and mOss are both built from UploadMsg.getHost() in startHWCloudUpload by appending
     * fixed paths.
     */
    String mOss;
    String mHWCloud;
    String mKey;
    String mPerson_id;
    String mIdentity_id;
    String mToken;
    String mCookie;

    //    get info
    String AccessKeyId;
    /**
     * Signature, policy, ContentType and AccessKeyId are filled by getUploadInfo from the
     * signature response and sent as form fields by startUploadFile.
     */
    String Signature;
    String policy;
    String ContentType;

    private HWCloudUtils() {
        // The application context is captured once and later passed to CallServer along with the
        // upload request.
        mContext = BaseApplication.getContext();
    }

    public static HWCloudUtils getInstance() {
        if (sHWCloudUtils == null) {
            synchronized (HWCloudUtils.class) {
                if (sHWCloudUtils == null) {
                    sHWCloudUtils = new HWCloudUtils();
                }
            }
        }
        return sHWCloudUtils;
    }

    public void startHWCloudUpload(File file, UserInfo userInfo, UploadMsg msg, ProgressListener listener) {
        // getUploadInfo runs synchronously inside this call, so the signature lookup and the
        // bucket lookup both block the caller before this method returns.
        mFile = file;
        mListener = listener;

        mUrl = msg.getHost() + "/peldetro_yy/ypt/uploadres/getSignatureInfo";
        mOss = msg.getHost() + "/peldetro_yy/ybk/dsxt/getOssInfo";
        mKey = msg.getKey();
        mPerson_id = String.valueOf(userInfo.getPerson_id());
        mIdentity_id = String.valueOf(userInfo.getIdentify_id());
        mToken = userInfo.getToken();
        sGUID = msg.getsGUID();
        // The cookie must be built before getUploadInfo, which sends it as a header.
        setPeldetroPersonInfo(mPerson_id, mIdentity_id, mToken);
        getUploadInfo(mUrl, msg);
    }

    public void setPeldetroPersonInfo(String person_id, String identity_id, String token) {
        mPerson_id = person_id;
        mIdentity_id = identity_id;
        mToken = token;

        // Person id 12, identity id 3 and token abc give person_id=12;identity_id=3;token=abc.
        mCookie = "person_id=" + mPerson_id + ";" + "identity_id=" + mIdentity_id + ";" + "token=" + mToken;
    }

    public void getUploadInfo(String url, UploadMsg msg) {
        // A POST with no parameters; only the cookie identifies the user.
        StringRequest stringRequest = new StringRequest(url, RequestMethod.POST);
        stringRequest.addHeader("Cookie", mCookie);
        // Synchronous. If the request fails, the listener gets onError.
        Response<String> response = SyncRequestExecutor.INSTANCE.execute(stringRequest);
        if (response.isSucceed()) {
            try {
                JSONObject jsonObject = new JSONObject(response.get());
                // getString throws JSONException on a missing key, which ends the flow with onError
                // before any upload starts.
                ContentType = jsonObject.getString("ContentType");
                AccessKeyId = jsonObject.getString("OSSAccessKeyId");
                Signature = jsonObject.getString("Signature");
                policy = jsonObject.getString("policy");
                if (ContentType != null && AccessKeyId != null && Signature != null && policy != null) {
                    startUploadFile(mFile, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Also reached when the response body is not a JSON object.
                mListener.onError(0, e);
            }
        } else {
            Log.d("upload_log", "Signature接口访问失败");
            // On a failed response the listener gets onError with what 0 and the request's
            // exception, and no upload starts.
            mListener.onError(0, response.getException());
        }
    }

    public void startUploadFile(File file, UploadMsg msg) throws JSONException {
        final ProgressListener listener = mListener;
        StringRequest stringRequest = new StringRequest(mOss, RequestMethod.GET);
        stringRequest.addHeader("Cookie", mCookie);
        // Blocks the calling thread until the bucket lookup answers.
        Response<String> response = SyncRequestExecutor.INSTANCE.execute(stringRequest);
        if (response.isSucceed()) {
            try {
                JSONObject jsonObject = new JSONObject(response.get());
                // The upload target is data.bucket_domain_url from the response; if that path is
                // missing or the body is not JSON, a fixed default domain is used and the upload
                // still goes ahead.
                mHWCloud = jsonObject.getJSONObject("data").getString("bucket_domain_url");
                Log.d("upload_log", mHWCloud);
            } catch (JSONException e) {
                e.printStackTrace();
                mHWCloud = "https://bucket.obs.example";
                Log.d("upload_log", mHWCloud);
            }
            // The multipart request is created before the file check, so mRequest is replaced even
            // when the file is missing.
            mRequest = NoHttp.createStringRequest(mHWCloud, RequestMethod.POST);

//        choose file and set info
            Log.d("upload_log", String.valueOf(file));
            // A missing file stops the flow here with onError.
            if (!file.exists()) {
                Log.d("upload_log", "NoHttp上传:文件不存在");
                listener.onError(0, new FileNotFoundException(String.valueOf(file)));
                return;
            } else {
                binary = new FileBinary(file);
                // The body is registered under msg.getPath() before the request is queued, so
                // cancle(path) can reach it as soon as the upload is queued.
                mFileBinaryMap.put(msg.getPath(), binary);
                mRequest.add("key", mKey);
                mRequest.add("Filename", sGUID);
                mRequest.add("name", sGUID);

                // The four signed values from getUploadInfo go into the form alongside key and
                // sGUID, which is sent twice, as Filename and as name.
                mRequest.add("Content-Type", ContentType);
                mRequest.add("AccessKeyId", AccessKeyId);
                mRequest.add("Signature", Signature);
                mRequest.add("policy", policy);
                mRequest.add("file", binary);
            }

            // Registered with what 0. Every event is forwarded to this upload's listener.
            binary.setUploadListener(0, new SimpleUploadListener() {
                @Override
                public void onStart(int what) {
                    super.onStart(what);
                    listener.onStart(what);
                }

                @Override
                public void onProgress(int what, int progress) {
                    super.onProgress(what, progress);
                    listener.onProgress(what, progress);
                }

                @Override
                public void onCancel(int what) {
                    super.onCancel(what);
                    listener.onCancel(what);
                }

                @Override
                public void onFinish(int what) {
                    super.onFinish(what);
                    listener.onFinish(what);
                }

                @Override
                public void onError(int what, Exception exception) {
                    super.onError(what, exception);
                    listener.onError(what, exception);
                }
            });

            // Asynchronous. The server response goes to msg.getResponse(), and progress goes to
            // this upload's listener.
            CallServer.getRequestInstance().add(mContext, 0, mRequest, msg.getResponse(), true, false);
        } else {
            // A failed bucket lookup reaches the listener through onError with what 0 and the
            // request's exception, before the file is checked.
            Log.d("upload_log", "Oss接口访问失败");
            listener.onError(0, response.getException());
        }
    }

    public static class UserInfo {
        /**
         * The ids are ints and are turned into text with String.valueOf before they go into the
         * cookie.
         */
        private int identify_id;
        private int person_id;
        private String token;

        public int getIdentify_id() {
            return identify_id;
        }

        public void setIdentify_id(int identify_id) {
            this.identify_id = identify_id;
        }

        public int getPerson_id() {
            return person_id;
        }

        public void setPerson_id(int person_id) {
            this.person_id = person_id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

    public void cancle(String path) {
        // A path with no registered upload does nothing.
        if (mFileBinaryMap.get(path) != null) {
            mFileBinaryMap.get(path).cancel();
        }
    }

    /**
     * Every call this class makes to the listener passes what 0, for progress events and errors
     * alike.
     */
    public interface ProgressListener {
        void onStart(int what);

        void onProgress(int what, int prgressCount);

        void onCancel(int what);

        void onFinish(int what);

        void onError(int what, Exception e);
    }

}
