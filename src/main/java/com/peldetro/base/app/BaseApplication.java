/*
 * Abstract application base that publishes itself as a static singleton in onCreate and holds
 * app-wide state: the screen-capture permission data and code, a Wi-Fi multicast lock for UDP, the
 * current user, the main screen's context and a string value. initCrashReport configures the log
 * reporter's cache, directory, Wi-Fi-only rule and crash writer, and then attaches an email
 * uploader as its upload type. getInstance and getContext return null until onCreate has run.
 */
package com.peldetro.base.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.peldetro.base.config.CodeConfig;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.SharedUtils;
import com.peldetro.logreport.LogReport;
import com.peldetro.logreport.save.imp.CrashWriter;
import com.peldetro.logreport.save.imp.LogWriter;
import com.peldetro.logreport.upload.email.EmailReporter;

/**
 * 基类应用程序，用于保存对外接口，及初始化内容
 */
public abstract class BaseApplication extends Application {
    private static BaseApplication sApplication;

    private UserBean mUserBean; // 用户信息

    /**
     * Drives both the write switch and the show switch of the log reporter in initCrashReport.
     */
    private static boolean SHOW_LOG = true; // 是否打印挤压以及发送邮件日志

    private static String TAG = "MSYK";

    private Intent mIntent = null; // 屏幕录制的data,用于判断是否有录制权限
    private int mCode = 0; // 状态码，用于判断是否有投屏或录屏权限
    private WifiManager.MulticastLock mMulticastLock; // udp打开的MulticastService
    private Context mContext; // 主界面上下文
    private String mCatchIcoMet;

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
    }

    public static BaseApplication getInstance() {
        return BaseApplication.sApplication;
    }

    public static Application getContext() {
        return BaseApplication.sApplication;
    }

    // 存屏幕录制所需数据
    public void setData(Intent intent, int code) {
        // Until this is called, getIntent returns null and getCode returns 0.
        mIntent = intent;
        mCode = code;
    }

    // 获取data,用于开始屏幕录制
    public Intent getIntent() {
        // When no data is stored yet, GET_PERMISSION is posted to the main looper and null is
        // still returned, so callers must handle null.
        if (mIntent == null) {
            HandlerUtils.getInstance().sendMainLooperMsg(CodeConfig.GET_PERMISSION);
        }
        return mIntent;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * 持有MulticastLock
     */
    public void createMulticastLock() {
        // Each call creates and acquires a new lock and overwrites the field, so
        // releaseMulticastLock releases only the most recently created lock.
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mMulticastLock = manager.createMulticastLock("ScreenDemo_lock");
        mMulticastLock.acquire();
        LogWriter.d(TAG, " udp  acquireMulticastLock");
    }

    /**
     * 释放MulticastLock
     */
    public void releaseMulticastLock() {
        if (mMulticastLock != null) {
            mMulticastLock.release();
            // Clearing the field makes a second release call do nothing.
            mMulticastLock = null;
            LogWriter.d(TAG, " udp  releaseMulticastLock");
        }
    }

    /***********
     * 错误日志上传
     */
    public void initCrashReport() {
        String logdir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cyvivo/CloudClass/";
        Log.d(TAG, "initCrashReport path :" + logdir);

        // The cache size is 2 * 15 * 1024 * 1024 = 31,457,280 bytes. The email upload type is set
        // after init by initEmailReporter.
        LogReport.getInstance()
                .setCacheSize(2 * 15 * 1024 * 1024)
                .setLogDir(getApplicationContext(), logdir)
        .setWifiOnly(true)
                .setmIsWrite(SHOW_LOG)
                .setmIsShowLog(SHOW_LOG)
                .setLogSaver(new CrashWriter(getApplicationContext()))
                .init(getApplicationContext());
        initEmailReporter();
    }

    private void initEmailReporter() {
        // Registers an email uploader, with receiver, sender, credentials, SMTP host and port 465,
        // as the log reporter's upload type.
        EmailReporter emailReporter = new EmailReporter(this);
        emailReporter.setReceiver("receiver@mail.example");
        emailReporter.setSender("sender@mail.example");
        //发件人邮箱密码
        emailReporter.setSendPassword("YOUR_SMTP_PASSWORD");
        //smtp主机
        emailReporter.setSMTPHost("smtp.iv_qq.com");
        //端口号
        emailReporter.setPort("465");
        LogReport.getInstance().setUploadType(emailReporter);
    }

    public UserBean getUserBean() {
        // The user is loaded lazily from shared storage. If storage also yields null, a new empty
        // UserBean is returned but not cached, so the next call reads storage again.
        if (mUserBean == null) {
            mUserBean = SharedUtils.getUserFromShared();
        }
        return mUserBean == null ? new UserBean() : mUserBean;
    }

    public void setUserBean(UserBean userBean) {
        mUserBean = userBean;
    }

    public Context getMainContext() {
        return mContext;
    }

    public void setMainConetxt(Context context) {
        mContext = context;
    }

    public String getCatchIcoMet() {
        return mCatchIcoMet;
    }

    public void setCatchIcoMet(String met) {
        mCatchIcoMet = met;
    }
}
