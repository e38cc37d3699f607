/*
 * Checks a server for a newer build of the running app and, if one exists, opens NewVersionDialog
 * to download and install it. Callers construct an instance, optionally chain the setters for ids,
 * host and log text, then call startCheckVersion. The reply is parsed into a VersionList, and the
 * entry with this app's package name is kept in mVersionApp. Its version is then compared with the
 * installed versionName. Every instance and the dialog share two static fields: the single open
 * dialog and the canUpdate flag, which the dialog's cancel button clears.
 */
package com.peldetro.base.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.peldetro.base.update.mod.VersionApp;
import com.peldetro.base.update.mod.VersionList;
import com.peldetro.base.update.utils.FileUtils;
import com.peldetro.base.update.utils.JsonUtils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Pattern;

/**
* @Description: App 更新实现工具类
 */
public class ReplaceVersion {

    /**
     * Default values sent as identity_id and person_id until the setters replace them.
     */
    private int identify_id = 5;
    private int person_id = -1;
    /**
     * Host name only; getCheckVersionUrl adds the https scheme and the path.
     */
    private String ip_address = "www.update-server.example";

    private String mUpdateLog;
    private Context mContext;
    private String mVersion;
    private String mPackageName;
    private boolean isShowToast = false;

    private static final String TAG = "ReplaceVersion";

    /**
     * Static, so only one dialog exists across all instances. startDownloadVersion creates one
     * only while this is null, and closeDialog resets it.
     */
    private static NewVersionDialog mVersionDialog = null;
    private VersionApp mVersionApp = null;

    /**
     * Once this is false, startDownloadVersion shows nothing for the rest of the process unless
     * setCanUpdate(true) is called.
     */
    private static boolean canUpdate = true;

    public ReplaceVersion(Context context){
        try {
            mContext = context;
            mPackageName = mContext.getPackageName();
            mVersion = mContext.getPackageManager().getPackageInfo(mPackageName, 0).versionName;
            // Uses the dialog's download name pattern with the installed version, so the APK for
            // the version now running is removed from the update directory.
            String path = FileUtils.getUpdateDir(mContext) + mPackageName + " V_" + mVersion + ".apk";
            Log.d(TAG, "delExists path = " + path);
            FileUtils.delExists(path);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, mVersion stays null and isUpdateForVersion reports no
            // update.
            e.printStackTrace();
        }
    }

    /**
     * 设置身份 ID
     */
    public ReplaceVersion setIdentifyId(int identify_id){
        this.identify_id = identify_id;
        return this;
    }

    /**
     * 设置用户 ID
     */
    public ReplaceVersion setPersonId(int person_id){
        this.person_id = person_id;
        return this;
    }

    /**
     * 设置请求更新地址
     */
    public ReplaceVersion setAddress(String address){
        this.ip_address = address;
        return this;
    }

    /**
     * 设置升级日志
     */
    public ReplaceVersion setShowLog(String log){
        // A null log leaves any earlier text unchanged. A decoding failure clears it, so the
        // dialog leaves its log view as laid out.
        if(log != null){
            try {
                // URL-decoding turns "+" into spaces and %XX sequences into UTF-8 characters.
                this.mUpdateLog = URLDecoder.decode(log,"UTF-8");
                Log.d(TAG,"setShowLog"+mUpdateLog);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG,"UnsupportedEncodingException"+ e.getMessage());
                this.mUpdateLog = null;
            }
        }
        return this;
    }

    /**
     * 设置是否显示更新提示框
     * @param canUpdate 默认是显示
     */
    public static void setCanUpdate(boolean canUpdate) {
        ReplaceVersion.canUpdate = canUpdate;
    }

    /**
     * 开启检查更新服务
     * @param isShowToast 是否显示非升级状态
     */
    public void startCheckVersion(final boolean isShowToast){
        this.isShowToast = isShowToast;
        String url = getCheckVersionUrl();
        Log.d(TAG,"startCheckVersion url = "+url);
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        RequestQueue queue = NoHttp.getRequestQueueInstance();

        // onSucceed runs only after the reply arrives. mVersionApp is therefore set only then, and
        // the dialog opens from this callback.
        queue.add(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                Log.d(TAG,"onSucceed ");
                JsonUtils<VersionList> jsonUtils = new JsonUtils<>();
                VersionList mVersionList = jsonUtils.parse(response.get(),VersionList.class);

                // checkMyVersion both chooses mVersionApp and decides whether it is newer. The
                // toast appears only when no newer version is found and the caller asked for it.
                if (checkMyVersion(mVersionList)) {
                    startDownloadVersion();
                } else if (isShowToast) {
                    Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {

            }
         });
    }

    /**
     * 开启下载服务
     */
    public void startDownloadVersion(){
        // mVersionApp is set only by checkMyVersion, so this relies on an earlier check having
        // found this app's entry.
        if(canUpdate) {
            if (mVersionDialog == null) {
                mVersionDialog = new NewVersionDialog(mContext, mVersionApp,mUpdateLog);
            }
        }
    }

    /**
     * 关闭下载服务
     */
    public static void closeDialog() {
        // Only a showing dialog is dismissed, and the reference is always cleared, so the next
        // startDownloadVersion builds a fresh dialog.
        if(mVersionDialog != null && mVersionDialog.isShowing()){
            mVersionDialog.dismiss();
        }
        mVersionDialog = null;
    }

    private String getCheckVersionUrl(){
        // With the defaults, the query becomes
        // person_id=-1&identity_id=5&pageSize=300&pageNumber=1&use_type=3&app_user=1. Only the
        // host and the two ids can be changed through the setters.
        StringBuffer url = new StringBuffer();
        url.append("https://");
        url.append(ip_address);
        url.append("/peldetro_yy/xx/dzsb/getRecommendationV2");
        url.append("?");
        url.append("person_id=");url.append(person_id);
        url.append("&identity_id=");url.append(identify_id);
        url.append("&pageSize=");url.append(300);
        url.append("&pageNumber=");url.append(1);
        url.append("&use_type=");url.append(3);
        url.append("&app_user=");url.append(1);
        return url.toString();
    }

    private boolean checkMyVersion(VersionList list){
        List<VersionApp> mApkList;

        if(list==null) {
            Log.d(TAG, "VersionList is null");
            return false;
        }

        if(list.getApk_list()==null){
            Log.d(TAG, "getApk_list is null");
            return false;
        }

        mApkList = list.getApk_list();
        if(mApkList.isEmpty()){
            Log.d(TAG, "getApk_list is isEmpty");
            return false;
        }

        // The first entry with this app's package name decides the result. mVersionApp is set even
        // when that version is not newer.
        for(VersionApp versionApp : mApkList){
            if(versionApp.getApk_package_name().equals(mPackageName)){
                mVersionApp = versionApp;
                return isUpdateForVersion(versionApp.getApk_verson(), mVersion);
            }
        }
        return false;
    }

    /**
     * 判断版本大小：v1 > v2 返回true
     */
    private boolean isUpdateForVersion(String v1, String v2) {
        // A null, empty or literal "null" version on either side means no update. "".equals(v1) is
        // false for null, so the order of these checks cannot throw.
        if ("".equals(v1) || v1 == null || "null".equals(v1) || "".equals(v2) || v2 == null || "null".equals(v2)) {
            return false;
        }
        // 去掉所有非数字字符（前补 0，没有数字的部分按 0 比较）
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        // 分割版本
        String[] strArray1 = v1.split("\\.");
        String[] strArray2 = v2.split("\\.");
        // When every shared segment is equal, the longer v1 counts as newer: "1.2.1" against "1.2"
        // returns true.
        if (strArray1.length > strArray2.length) {
            for (int i = 0; i < strArray2.length; i++) {
                String part1 = strArray1[i];
                String part2 = strArray2[i];
                part1 = p.matcher("0" + part1).replaceAll("").trim();
                part2 = p.matcher("0" + part2).replaceAll("").trim();
                long number1 = Long.parseLong(part1);
                long number2 = Long.parseLong(part2);
                if (number1 > number2) {
                    return true;
                } else if (number1 < number2) {
                    return false;
                }
            }
            return true;
        } else if (strArray1.length <= strArray2.length) {
            for (int i = 0; i < strArray1.length; i++) {
                String part1 = strArray1[i];
                String part2 = strArray2[i];
                part1 = p.matcher("0" + part1).replaceAll("").trim();
                part2 = p.matcher("0" + part2).replaceAll("").trim();
                long number1 = Long.parseLong(part1);
                long number2 = Long.parseLong(part2);
                if (number1 > number2) {
                    return true;
                } else if (number1 < number2) {
                    return false;
                }
            }
            // Equal versions, or a longer installed version, give false: "1.2" against "1.2" or
            // against "1.2.1" returns false. "1.3_f" against "1.2.9" returns true at the second
            // segment.
            return false;
        }
        return false;
    }
}
