/*
 * Builds the account's web page URLs by prefixing fixed paths with the logged-in user's host, and
 * keeps them in public static fields that other code reads. build must run before those fields are
 * read; until then they hold empty strings. getHeadDownUrl picks a download base for an avatar
 * file and places the file under a folder named by its first two characters. clearAll resets only
 * HEAD_URL, so the four page URLs keep their last built values.
 */
package com.cyvivo.msyk.global;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.UserBean;

/**
 * 请求链接配置文件, 初始化的时候, 初始化所有请求方法
 */
public class HttpConfig {

    /**
     * Carries person_id and identity_id as query parameters; empty until build runs and null after
     * clearAll.
     */
    public static String HEAD_URL = "";
    public static String ATTEMPT_URL = "";
    public static String LESSON_SYSTEM_URL = "";
    public static String LESSON_CENTER_URL = "";
    public static String VIP_URL = "";

    private static final String HEAD_INTERFACE = "/peldetro_yy/space/common/getAvatar";                                              // 获取自己的头像链接

    private static final String TOTAL_INTERFACE = "/peldetro_yy/pro_integration/project/cloudClass_dianxin/index.html";

    /**
     * All four page URLs share the same index page with sys_type=2 and differ only in page_id.
     */
    private static final String ATTEMPT_INTERFACE = TOTAL_INTERFACE + "?sys_type=2&&page_id=auditionCourseList";
    private static final String LESSON_SYSTEM_INTERFACE = TOTAL_INTERFACE + "?sys_type=2&&page_id=courseSystem";
    private static final String LESSON_CENTER_INTERFACE = TOTAL_INTERFACE + "?sys_type=2&&page_id=courseList";
    private static final String VIP_INTERFACE = TOTAL_INTERFACE + "?sys_type=2&&page_id=vipPayment";

    // 每个人的头像下载路径(本地服务器)
    private static final String HEAD_LOCAL_DOWN_INTERFACE = "/peldetro_yy/html/thumb/Material/";


    /**
     * Absolute base used for cloud-hosted users; unlike the local path it is not prefixed with the
     * host.
     */
    private final static String HEAD_ALI_DOWN_INTERFACE = "http://image.vendor.example/down/Material/";


    /**
     * 根据账号主机, 初始化所有链接
     */
    public static void build(UserBean userBean) {
        // The host is prepended as-is and every path starts with "/", so a host ending in "/"
        // yields a double slash.
        String host = userBean.getHost();

        // Example: host "h", person_id 5, identity 2 gives
        // "h/peldetro_yy/space/common/getAvatar?person_id=5&identity_id=2".
        HEAD_URL = new StringBuffer().append(host).append(HEAD_INTERFACE).append("?person_id=").append(userBean.getPerson_id()).append("&identity_id=").append(userBean.getIdentity()).toString();

        ATTEMPT_URL = new StringBuffer().append(host).append(ATTEMPT_INTERFACE).toString();
        LESSON_SYSTEM_URL = new StringBuffer().append(host).append(LESSON_SYSTEM_INTERFACE).toString();
        LESSON_CENTER_URL = new StringBuffer().append(host).append(LESSON_CENTER_INTERFACE).toString();
        VIP_URL = new StringBuffer().append(host).append(VIP_INTERFACE).toString();
    }

    /**
     * 获取每个人的头像的下载链接
     */
    public static String getHeadDownUrl(String headName) {
        // Reads the current user on every call, so the base follows whichever user the application
        // holds at that moment.
        UserBean userBean = BaseApplication.getInstance().getUserBean();

        String headUrl = userBean.isAliYun() ? HEAD_ALI_DOWN_INTERFACE
                : userBean.getHost() + HEAD_LOCAL_DOWN_INTERFACE;


        // headName needs at least two characters or substring throws; "ab123.jpg" becomes base +
        // "ab/ab123.jpg".
        return new StringBuffer().append(headUrl).append(headName.substring(0, 2)).append("/")
                .append(headName).toString();
    }


    /**
     * 清空所有链接
     */
    public static void clearAll() {
        // After this, HEAD_URL reads null until build is called again.
        HEAD_URL = null;
    }
}
