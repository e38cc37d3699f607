/*
 * Singleton that POSTs a file as a NoHttp string request with a "key" field and the file under
 * "file", queued on CallServer's request queue with what 0. Each file binary is kept in a map by
 * path, so cancle and cancelAll can stop its upload. Map entries stay after an upload ends, and
 * each start overwrites the request and binary fields.
 */
package com.peldetro.base.http;

import android.content.Context;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.UploadMsg;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OnUploadListener;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * NoHttp上传
 */

public class Upload {

	private static volatile Upload sUpload;
	
	private Request<String> mUploadRequest;
	private FileBinary fileBinary;
	
	private HashMap<String, FileBinary> mFileBinaryMap = new HashMap<>();
	private Context mContext;
	
	private Upload() {
		// The context comes from the application singleton, so the first getInstance call needs
		// BaseApplication.onCreate to have run.
		mContext = BaseApplication.getContext();
	}
			
	public static Upload getInstance() {
		if (sUpload == null) {
			synchronized (Upload.class) {
				if (sUpload == null) {
					sUpload = new Upload();
				}
			}
		}
		return sUpload;
	}
	
	/**
	 * 开始上传
	 * */
	public void start(UploadMsg uploadMsg, OnUploadListener onUploadListener) {
		// The request is built before the file check. A missing file returns with nothing queued
		// and the listener's onError called.
		mUploadRequest = NoHttp.createStringRequest(uploadMsg.getUrl(), RequestMethod.POST);

		File uploadFile = new File(uploadMsg.getPath());
		if (!uploadFile.exists()) {
			onUploadListener.onError(0, new FileNotFoundException(uploadMsg.getPath()));
			return;
		}
		fileBinary = new FileBinary(uploadFile);
		// Entries are keyed by path, so uploading the same path again replaces its entry, and
		// cancle then reaches only the newer upload.
		mFileBinaryMap.put(uploadMsg.getPath(), fileBinary);
		
		mUploadRequest.setHeader("Connection", "keep-alive");
		
		mUploadRequest.add("key", uploadMsg.getKey());
		mUploadRequest.add("file", fileBinary);

		// 添加上传监听器。
		fileBinary.setUploadListener(0, onUploadListener);
			
		// 添加到请求队列。
		CallServer.getRequestInstance().add(mContext, 0, mUploadRequest, uploadMsg.getResponse(), true, false);
	}
	
	/**
	 * Variant that posts to the given URL and sends a Cookie header built from the person id,
	 * identity id and token, with the caller's HttpListener receiving the response.
	 */
	public void start(String upload, String key, String videPath, int personId, int identityId, String token, HttpListener<String> requestListener, OnUploadListener uploadListener) {
		mUploadRequest = NoHttp.createStringRequest(upload, RequestMethod.POST);
		
		File uploadFile = new File(videPath);
		if (!uploadFile.exists()) {
			uploadListener.onError(0, new FileNotFoundException(videPath));
			return;
		}
		fileBinary = new FileBinary(uploadFile);
		mFileBinaryMap.put(videPath, fileBinary);
		
		// For example, ids 5 and 2 with token t give "person_id=5;identity_id=2;token=t".
		String cookiees = "person_id=" + personId + ";identity_id="+ identityId +";token="+ token;
		mUploadRequest.addHeader("Cookie", cookiees);
		
		mUploadRequest.add("key", key);
		mUploadRequest.add("file", fileBinary);
		
		// 添加上传监听器。
		fileBinary.setUploadListener(0, uploadListener);
						
		// 添加到请求队列。
		CallServer.getRequestInstance().add(mContext, 0, mUploadRequest, requestListener, true, false);
	}
	
	/**
	 * 停止指定路径的上传
	 * */
	public void cancle(String path) {
		// An unknown path does nothing, and the entry stays in the map after cancelling.
		if (mFileBinaryMap.get(path) !=null ) {
			mFileBinaryMap.get(path).cancel();
		}
	}
	
	/**
	 * 停止所有上传
	 * */
	public void cancelAll() {
		// Calls cancel on every binary still in the map, which includes uploads that have already
		// ended.
		for (String path : mFileBinaryMap.keySet()) {
			mFileBinaryMap.get(path).cancel();
		}
	}
}
