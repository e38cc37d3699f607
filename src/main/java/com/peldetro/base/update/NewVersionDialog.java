/*
 * Shows a modal update prompt for one VersionApp and moves it through four states listed in
 * Config: Default offers an update, Down shows progress, Success offers installation and Error
 * offers a retry. The constructor shows the dialog at once, so onCreate and initView run
 * immediately. initView picks the starting state by checking whether a downloaded file already
 * exists and whether its MD5 matches the expected value. The dialog is its own DownloadListener,
 * so the progress, finish and error callbacks from Download feed back into updateView. A version
 * string containing "_f" makes the update forced, which hides the cancel button and blocks
 * back-press dismissal.
 */
package com.peldetro.base.update;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.peldetro.base.R;
import com.peldetro.base.update.http.Download;
import com.peldetro.base.update.mod.VersionApp;
import com.peldetro.base.update.utils.FileUtils;
import com.peldetro.base.update.utils.MD5Utils;
import com.peldetro.base.utils.AppUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;

/**
 * @Description: 软件升级提示窗口
 */
public class NewVersionDialog extends Dialog implements DownloadListener{

    private static final String TAG = "NewVersionDialog";
    private NumberProgressBar mProgressBar;
    private TextView mTextView;
    private TextView mEntView;
    private TextView mEscView;
    private TextView mLogView;
    private VersionApp mVersionApp;
    private Context mContext;
    /**
     * True when the target version string contains "_f". Every state change reads it, so a forced
     * dialog stays uncancelable.
     */
    private boolean isForce;
    private String mLog;

    /**
     * Callers only construct the dialog, because the constructor shows it. ReplaceVersion keeps
     * the single instance in a static field.
     */
    public NewVersionDialog(Context context, VersionApp mVersionApp,String log) {
        super(context, R.style.control_Dialog);
        this.mContext = context;
        this.mVersionApp = mVersionApp;
        this.mLog = log;
        // Download.getInstance is called with the context before any button can start a download.
        // Every later start goes through the same call.
        Download.getInstance(mContext);
        this.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_preview);

        // The window type changes only when AppUtils.isWisdomClass() returns true. Otherwise the
        // dialog keeps its ordinary window type.
        if(AppUtils.isWisdomClass()){
            Window window = getWindow();
            if (window != null) {
                // 系统级窗口类型
                window.setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
            }
        }
        initView();
    }


    /**
     * 初始化视图
     */
    private void initView() {
        mProgressBar = findViewById(R.id.numberbar1);
        // INVISIBLE rather than GONE keeps the bar's layout space, so the dialog's size does not
        // change when the bar appears at download start.
        mProgressBar.setVisibility(View.INVISIBLE);
        mTextView = findViewById(R.id.textView2);
        mEntView = findViewById(R.id.tv_know);
        mEscView = findViewById(R.id.tv_esc);
        mLogView = findViewById(R.id.tv_log);

        // The dialog shows the host app's own icon, looked up by its package name.
        Drawable icon = getIconFromPackageName(mContext.getPackageName(),mContext);
        ImageView img =  findViewById(R.id.imageView);
        img.setImageDrawable(icon);

        // Cancelling clears the static canUpdate flag, so later checks in this process no longer
        // open a dialog. It also clears ReplaceVersion's static reference, so a new dialog can be
        // built if the flag is set again.
        mEscView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplaceVersion.setCanUpdate(false);
                ReplaceVersion.closeDialog();
                dismiss();
            }
        });

        if(mLog != null){
            mLogView.setText(mLog);
        }

        // A file left from an earlier run is reused only if its MD5 matches mVersionApp's value. A
        // mismatch goes straight to Error, whose button downloads the file again.
        if(FileUtils.isDownOver(mVersionApp)){
            String path = FileUtils.getUpdateFilePath(mVersionApp);
            if(MD5Utils.isMd5eEquals(mVersionApp.getMd5_val(),path))
                updateView(Config.Success);
            else
                updateView(Config.Error);
        }else{
            updateView(Config.Default);
        }

        // For example, "2.1.0_f" is forced and "2.1.0" is not. Touching outside never closes the
        // dialog, so an unforced dialog can only be closed by the back key or the cancel button.
        isForce = mVersionApp.getApk_verson().contains("_f");
        mEscView.setVisibility((isForce) ? View.INVISIBLE : View.VISIBLE);
        setCancelable(!isForce);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Counts automatic restarts after download errors. It is reset to 0 only when the retries run
     * out.
     */
    private int retry = 0;

    /**
     * 根据更新状态更新视图
     */
    private void updateView(int type){

        // Each state rewires the confirm button's listener, so the button's action matches the
        // text it shows.
        switch (type){
            case Config.Default:
                // The text view's tag marks that Down is already set up. Clearing it here lets the
                // next entry into Down reset the progress bar.
                mTextView.setTag(null);
                mTextView.setText("有新版本了，来更新吧");
                mEntView.setText("更新");
                setCancelable(!isForce);
                mEntView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String path = mVersionApp.getDown_path();
                        Log.d(TAG,"下载文件地址："+path);
                        // The name is the package name, " V_", the version and ".apk".
                        // ReplaceVersion's constructor deletes a file of this pattern for the
                        // installed version.
                        String fileName = mVersionApp.getApk_package_name()+" V_"+ mVersionApp.getApk_verson()+".apk";
                        Download.getInstance(mContext).start(path, fileName, NewVersionDialog.this);
                        mEscView.setVisibility(View.INVISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        setCancelable(!isForce);
                        // Switching to Down before any progress callback replaces this listener,
                        // so a second tap cannot start a second download.
                        updateView(Config.Down);
                    }
                });
                break;
            case Config.Down:
                // onProgress calls this for every progress event. Because of the tag check, only
                // the first call resets the bar to 0 and swaps the button; later calls return
                // here.
                if(mTextView.getTag()!=null) {
                    return;
                }
                mProgressBar.setProgress(0);
                mTextView.setTag(type);
                mTextView.setText("下载中，请稍候");
                mEntView.setText("下载中");
                // The empty listener leaves the button tappable but inert while the download runs.
                mEntView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case Config.Success:
                mTextView.setTag(null);
                mTextView.setText("请点击安装新版本");
                mEntView.setText("安装");
                setCancelable(!isForce);
                mEntView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path is recomputed from mVersionApp instead of keeping the path
                        // reported by onFinish.
                        String path = FileUtils.getUpdateFilePath(mVersionApp);
                        FileUtils.installApp(path,mContext);
                        // When AppUtils.isWisdomClass() is true, the dialog closes after the
                        // install request. Otherwise it stays open, so the user can tap Install
                        // again.
                        if(AppUtils.isWisdomClass()){
                            dismiss();
                        }
                    }
                });
                break;
            case Config.Error:
                mTextView.setTag(null);
                mTextView.setText("出错了，请重试");
                // A forced update keeps the cancel button hidden even after an error.
                if(!isForce)
                    mEscView.setVisibility(View.VISIBLE);
                mEntView.setText("重试");
                setCancelable(!isForce);
                mEntView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the Default button, this one does not switch to Down itself. The
                        // first onProgress call does that, and it also replaces this listener.
                        String path = mVersionApp.getDown_path();
                        Log.d(TAG,"下载文件地址："+path);
                        String fileName = mVersionApp.getApk_package_name()+" V_"+ mVersionApp.getApk_verson()+".apk";
                        Download.getInstance(mContext).start(path, fileName, NewVersionDialog.this);
                        mEscView.setVisibility(View.INVISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        setCancelable(!isForce);
                    }
                });
                break;
        }
    }

    @Override
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

    }

    @Override
    public void onProgress(int what, int progress, long fileCount, long speed) {
        // updateView returns early after the first progress event, so later events only change the
        // bar value.
        updateView(Config.Down);
        mProgressBar.setProgress(progress);
    }

    @Override
    public void onFinish(int what, String filePath) {
        Log.d(TAG,"onFinish "+filePath);
        //校验MD5对比
        final boolean isSuccess = MD5Utils.isMd5eEquals(mVersionApp.getMd5_val(),filePath);
        // Posting on a view runs the step on the UI thread after 600 ms, where the dialog's views
        // may be changed.
        mLogView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isSuccess) {
                    // A verified file goes to the installer at once. The dialog also switches to
                    // Install, so the user can repeat the request.
                    FileUtils.installApp(filePath, mContext);
                    updateView(Config.Success);

                    if(AppUtils.isWisdomClass()){
                        dismiss();
                    }
                } else
                    updateView(Config.Error);
            }
        },600);
    }

    @Override
    public void onDownloadError(int what, Exception exception) {
        // While retry is 0 to 4, an error silently restarts the download, which gives five
        // restarts. The next error after that shows Error and resets the counter, so a manual
        // retry gets five more restarts.
        if(retry<5) {
            String path = mVersionApp.getDown_path();
            Log.d(TAG, "下载文件地址：" + path);
            String fileName = mVersionApp.getApk_package_name() + " V_" + mVersionApp.getApk_verson() + ".apk";
            Download.getInstance(mContext).start(path, fileName, this);
            mEscView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            setCancelable(!isForce);
            retry++;
        }else {
            retry = 0;
            updateView(Config.Error);
        }
    }

    @Override
    public void onCancel(int what) {

    }

    /**
     * App 更新配置
     */
    private static class Config{
        /**
         * State codes passed to updateView. They are only compared in its switch.
         */
        static final int Default = 0;
        static final int Down = 1;
        static final int Success = 2;
        static final int Error = 3;
    }

    /**
     * 通过包名获取应用图标
     */
    private Drawable getIconFromPackageName(String packageName,Context context) {
        // Tries the app's icon at the densest resource first, from extra-extra-extra-high down to
        // TV density, and returns the first one found. Any failure there falls through to loadIcon
        // below, and an unknown package yields null.
        PackageManager pm = context.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                Context appContext = context.createPackageContext(packageName,Context.CONTEXT_IGNORE_SECURITY);
                int[] icons = new int[]{DisplayMetrics.DENSITY_XXXHIGH,DisplayMetrics.DENSITY_XXHIGH,DisplayMetrics.DENSITY_XHIGH,DisplayMetrics.DENSITY_HIGH,DisplayMetrics.DENSITY_TV};

                for(int i:icons){
                    try{
                        // getDrawableForDensity throws NotFoundException when no drawable matches.
                        // It is caught for each density, so the loop goes on to the next one.
                        Drawable d = appContext.getResources().getDrawableForDensity(info.applicationInfo.icon, i);
                        if(d!=null){
                            return d;
                        }
                    }catch(Resources.NotFoundException e){}
                }
            } catch (Exception e) {
            }
        }

        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // A null icon goes into setImageDrawable, which leaves the image empty.
            return null;
        }

        return info.loadIcon(pm);
    }
}
