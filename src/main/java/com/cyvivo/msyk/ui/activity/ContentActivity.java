/*
 * Hosts the main screen after login: a four-page view pager with a bottom tab strip, plus the
 * app-wide handling of logout, exit, device replacement and navigation messages. onCreate
 * registers this activity as the main context and as LoginApi's listener, and creates a
 * DispenseRunnable that receives main-looper messages by id. It then builds the pager and tabs
 * from resource arrays and starts the post-login services. Leaving the app takes two back signals:
 * the first EXIT shows a warning, and a second within 2000 ms posts a forced CANCEL_ALL that
 * deletes the user and kills the process.
 */
package com.cyvivo.msyk.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.DispenseRunnable;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.update.ReplaceVersion;
import com.peldetro.base.update.utils.UpdateUtils;
import com.peldetro.base.utils.HandlerUtils;
import com.peldetro.base.utils.SharedUtils;
import com.peldetro.base.utils.ToastUtils;
import com.peldetro.logreport.save.imp.LogWriter;
import com.cyvivo.icometer.GoutersShout;
import com.cyvivo.msyk.R;
import com.cyvivo.msyk.adapter.ViewPagerAdapter;
import com.cyvivo.msyk.app.CloudClassApplication;
import com.cyvivo.msyk.global.HandlerConfig;
import com.cyvivo.msyk.global.HttpConfig;
import com.cyvivo.msyk.login.LoginApi;
import com.cyvivo.msyk.login.listener.LoginResponseListener;
import com.cyvivo.msyk.login.ui.IdealLoginActivity;
import com.cyvivo.msyk.ui.DataHolder;
import com.cyvivo.msyk.ui.NoScrollViewPager;
import com.cyvivo.msyk.ui.SlidingTabLayout;
import com.cyvivo.msyk.ui.fragment.FragmentFactory;
import com.cyvivo.msyk.ui.fragment.HandleBackFragment;
import com.github.ikidou.fragmentBackHandler.BackHandlerHelper;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

public class ContentActivity extends AppCompatActivity implements LoginResponseListener {
    /**
     * Index used by init for both the first pager page and the first highlighted tab.
     */
    private static final int DEFAULT_INDEX = 0;

    NoScrollViewPager mVpContent;
    private String[] mBottomTextArray;
    private TypedArray mBottomIconNormalArray, mBottomIconSelectedArray;

    SlidingTabLayout slidingTabLayout;

    /**
     * Pages in tab order: 0 audition course, 1 course system, 2 course list, 3 user. The same
     * index picks each tab's text and icons.
     */
    private List<HandleBackFragment> mFragmentList = new ArrayList<>(3);

    private DispenseRunnable mDispenseRunnable;
    /**
     * Time of the last exit warning, from System.currentTimeMillis(). It stays 0 until the first
     * warning, so the first EXIT always warns.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        BaseApplication.getInstance().setMainConetxt(ContentActivity.this);
        LoginApi.getInstance().setInterface(this);
        // Order matters. The message receiver must exist before anything can post to it, and
        // getBottomArray must run before init, which reads all three bottom arrays.
        registerHandler();
        initView();
        getBottomArray();
        init();
        // Calls the private no-argument onLoginSuccess, not the empty listener override, so the
        // post-login setup runs every time this activity is created.
        onLoginSuccess();
    }

    private void onLoginSuccess() {
        // The HTTP configuration is built from the stored user bean before the comet listener, the
        // login call and the version check run, in that order.
        HttpConfig.build(BaseApplication.getInstance().getUserBean());
        CloudClassApplication.getDsInstance().listenIComet();
        GoutersShout.getInstance().doOnlyLogin();
        UpdateUtils.checkVersion();

    }

    private void registerHandler() {
        // Subscribes to the five ids returned by initMsgIds; runByMessage handles each one on
        // delivery until clearMemory runs in onDestroy.
        mDispenseRunnable = new DispenseRunnable() {
            @Override
            protected ArrayList<Integer> initMsgIds() {
                ArrayList<Integer> list = new ArrayList<>();
                list.add(HandlerConfig.CLEAR_MAIN);
                list.add(HandlerConfig.CANCEL_ALL);
                list.add(HandlerConfig.AUDITION_COURSE);
                list.add(HandlerConfig.GO_TO_VIP);
                list.add(HandlerConfig.EXIT);
                return list;
            }

            @Override
            protected void runByMessage(Message msg) {
                switch (msg.what) {
                    // Logout path: resets the HTTP headers and cookies, then closes only this
                    // screen; the process keeps running.
                    case HandlerConfig.CLEAR_MAIN:
                        //http请求头重新赋值
                        HttpConfig.clearAll();
                        //清除cookie
                        clearCookies();
                        finish();
                        break;
                    case HandlerConfig.CANCEL_ALL:    //退出
                        ReplaceVersion.closeDialog();

                        //回收代码  链接回收
                        GoutersShout.getInstance().recycle();
                        // 删除用户信息
                        boolean isForce = (boolean) msg.obj;
                        SharedUtils.deleteUser();
                        // Only a forced exit clears HandlerUtils. onLoginReplace sends false, so
                        // the app stays alive to open the login screen.
                        if (isForce) {
                            HandlerUtils.getInstance().clear();
                        }
                        try {
                            // Blocks the main thread for 200 ms before the optional kill. An
                            // interrupt only prints the stack trace, and the code carries on.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isForce) {
                            // Kills this process, followed by System.exit; nothing after this runs
                            // on a forced exit.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);

                        }
                        break;
                    case HandlerConfig.AUDITION_COURSE:
                        // Jumps to page 0, the audition course, and posts AUDITION_COURSE_RELOAD
                        // so that page reloads.
                        mVpContent.setCurrentItem(0);
                        HandlerUtils.getInstance().sendMainLooperMsg(HandlerConfig.AUDITION_COURSE_RELOAD);
                        break;
                    case HandlerConfig.GO_TO_VIP:
                        startActivity(new Intent(ContentActivity.this, VIPActivity.class));
                        break;
                    case HandlerConfig.EXIT:
                        // 仅当本页面在最上层时处理退出提示
                        if (isTopActivity(ContentActivity.this)) {
                            showExitAlert();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Returns the class name of the top activity of the most recent task, or null when the system
     * gives no task list. getRunningTasks is deprecated, and on newer Android versions it reports
     * only the caller's own tasks.
     */
    private String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks != null) {
            return runningTasks.get(0).topActivity.getClassName();
        }
        return null;
    }

    private boolean isTopActivity(Context context) {
        String activityName = getTopActivity(context);
        // Matches by substring, so any top class name containing ContentActivity counts, for
        // example com.cyvivo.msyk.ui.activity.ContentActivity.
        if (activityName != null && activityName.contains("ContentActivity")) {
            return true;
        }
        return false;
    }

    /**
     * The two TypedArrays opened here stay open until onDestroy recycles them, because init reads
     * them by tab index after this returns.
     */
    private void getBottomArray() {
        mBottomTextArray = getResources().getStringArray(R.array.bottom_text);
        mBottomIconNormalArray = getResources().obtainTypedArray(R.array.bottom_icon_normal);
        mBottomIconSelectedArray = getResources().obtainTypedArray(R.array.bottom_icon_selected);
    }

    private void initView() {
        mVpContent = findViewById(R.id.vpContent);
        slidingTabLayout = findViewById(R.id.tab_layout);
    }

    private void init() {
        mFragmentList.add(FragmentFactory.getInstance().getAuditionCourseFragment());
        mFragmentList.add(FragmentFactory.getInstance().getCourseSystemFragment());
        mFragmentList.add(FragmentFactory.getInstance().getCourseListFragment());
        mFragmentList.add(FragmentFactory.getInstance().getUserFragment());

        mVpContent.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList));
        mVpContent.setScroll(true);
        mVpContent.setCurrentItem(DEFAULT_INDEX);
        // Keeps all four pages alive, so switching tabs does not recreate the fragments.
        mVpContent.setOffscreenPageLimit(4);
        List<DataHolder> datas = new ArrayList<>();
        // Builds one DataHolder per fragment from the normal icon, selected icon and label at
        // index i. Each bottom array therefore needs at least four entries.
        for (int i = 0; i < mFragmentList.size(); i++) {
            datas.add(new DataHolder(getResources().getDrawable(mBottomIconNormalArray.getResourceId(i, 0)),
                    getResources().getDrawable(mBottomIconSelectedArray.getResourceId(i, 0)),
                    mBottomTextArray[i],
                    getResources().getColor(R.color.tv_color_pre)));
        }
        slidingTabLayout.setUpViewPager(mVpContent, datas);
        slidingTabLayout.setPosition(DEFAULT_INDEX);
    }

    /**
     * Current tab index, or -1 while the tab layout has not been found yet.
     */
    public int getPosition() {
        return slidingTabLayout != null ? slidingTabLayout.getPosition() : -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // BackHandlerHelper offers the back press to the fragments first; the activity handles it
        // only when none of them consumed it.
        if (!BackHandlerHelper.handleBackPress(this)) {
            super.onBackPressed();
        }
    }

    private void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
        LogWriter.d("CloudClass", "清理Cookie");

    }

    protected void showExitAlert() {
        // Worked example: a first EXIT at t=10000 ms warns and stores 10000. A second at 11500 ms
        // gives 1500 ≤ 2000 and posts a forced CANCEL_ALL. One at 12500 ms gives 2500 and warns
        // again.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            ToastUtils.showWarningToast("再按一次退出");
            mExitTime = System.currentTimeMillis();

        } else {
            Message message = Message.obtain();
            message.what = HandlerConfig.CANCEL_ALL;
            message.obj = true;
            HandlerUtils.getInstance().sendMainLooperMsg(message);
        }
    }

    @Override
    protected void onPause() {
        // Flushes the web cookie store every time this screen is paused.
        CookieSyncManager.createInstance(this).sync();
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        // Stops message delivery to this activity before the main context is cleared and the icon
        // arrays are recycled.
        mDispenseRunnable.clearMemory();
        BaseApplication.getInstance().setMainConetxt(null);
        mBottomIconNormalArray.recycle();
        mBottomIconSelectedArray.recycle();
        super.onDestroy();
    }

    /**
     * 设备替换
     */
    @Override
    public void onLoginReplace() {
        // Device replacement: clears the cached comet object and posts a non-forced CANCEL_ALL,
        // which deletes the user without killing the process. It then opens the login screen and
        // clears headers and cookies before closing this one.
        BaseApplication.getInstance().setCatchIcoMet(null);
        Message message = Message.obtain();
        message.what = HandlerConfig.CANCEL_ALL;
        message.obj = false;
        HandlerUtils.getInstance().sendMainLooperMsg(message);
        startActivity(new Intent(ContentActivity.this, IdealLoginActivity.class));

        //清除所有HTTP头
        HttpConfig.clearAll();
        clearCookies();
        finish();
    }

    /**
     * 登陆成功
     *
     * @param member
     */
    @Override
    public void onLoginSuccess(UserBean member) {

    }

    /**
     * 登陆失败
     *
     * @param error
     */
    @Override
    public void onLoginFailed(String error) {

    }

    /**
     * 登陆取消
     */
    @Override
    public void onLoginCancel() {

    }

}
