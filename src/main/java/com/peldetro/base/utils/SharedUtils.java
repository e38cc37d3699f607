/*
 * Persists login data in private SharedPreferences files reached through BaseApplication: a login
 * history as a JSON array of LoginBean under "json" in CloudClass_LoginBeans, the last account
 * name and password, the server's UserBean, and a tbs initialization flag. History methods read
 * the whole list through getLoginHistoryTable, change a copy and write the whole array back with
 * JsonUtils. apply() writes to disk asynchronously, but later reads in the same process see the
 * new values.
 */
package com.peldetro.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.LoginBean;
import com.peldetro.base.mod.UserBean;
import com.peldetro.logreport.save.imp.LogWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 */
public class SharedUtils {

    private static final String TAG = "SharedLoginUtils";

    /**
     * 登录上次界面 历史记录保存
     */
    public static void saveLogin(LoginBean loginBean) {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_LoginBeans", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        List<LoginBean> loginBeanList = new ArrayList<>();
        List<LoginBean> histories = getLoginHistoryTable();
        // An unreadable history (null) makes saving start from an empty list.
        if (histories != null) {
            loginBeanList.addAll(histories);
        }
        // contains and remove use LoginBean.equals, so an equal entry is moved rather than
        // duplicated: history [B, A] plus A gives [A, B].
        if (loginBeanList.contains(loginBean)) {
            loginBeanList.remove(loginBean);
        }
        loginBeanList.add(0, loginBean);//最新的保存在头部
        JsonUtils<LoginBean> jsonUtils = new JsonUtils<>();
        String json = jsonUtils.listToJson(loginBeanList);
        edit.putString("json", json);
        edit.apply();
    }

    /**
     * 取出已保存得指定的loginBean
     *
     * @return
     */
    public static LoginBean getLoginBean(LoginBean loginBean) {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_LoginBeans", Context.MODE_PRIVATE);
        String json = preferences.getString("json", "");
        JsonUtils<LoginBean> jsonUtils = new JsonUtils<>();
        List<LoginBean> loginBeans = jsonUtils.jsonToList(json, LoginBean.class);
        // A missing or unreadable history, an empty list or a null argument all give null;
        // otherwise the stored instance equal to the argument is returned.
        if (loginBeans == null || loginBeans.size() == 0 || loginBean == null) {
            return null;
        }
        //查询数据
        for (LoginBean bean : loginBeans) {
            if (bean.equals(loginBean)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * 保存账户密码
     *
     * @param loginBean
     */
    public static void saveAccount(String[] loginBean) {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_Account", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // The array needs at least two elements: index 0 is stored as the account name and index 1
        // as the password.
        edit.putString("user", loginBean[0]);
        edit.putString("pwd", loginBean[1]);
        edit.apply();
    }

    /**
     * 获取账户密码
     *
     * @return
     */
    public static String[] getAccount() {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_Account", Context.MODE_PRIVATE);
        // Absent values come back as empty strings, so the result is always a two-element array.
        String user = preferences.getString("user", "");
        String pwd = preferences.getString("pwd", "");
        return new String[]{user, pwd};
    }

    /**
     * 移除账户和密码
     */
    public static void removeAccount() {
        // Writes empty strings instead of removing the keys, which getAccount reports the same as
        // never saved.
        saveAccount(new String[]{"", ""});
    }


    /**
     * 删掉一条保存的登录记录(取出列表的第一个)
     */
    public static void deleteLoginBean() {
        List<LoginBean> loginBeans = getLoginHistoryTable();
        if (loginBeans == null) {
            return;
        }
        // The head removed from the copy is the newest entry, given saveLogin's ordering.
        List<LoginBean> list = new ArrayList<>(loginBeans);
        if (list.size() == 0) {
            return;
        }
        list.remove(0);
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_LoginBeans", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        JsonUtils<LoginBean> jsonUtils = new JsonUtils<>();
        String json = jsonUtils.listToJson(list);
        edit.putString("json", json);
        edit.apply();
    }

    public static List<LoginBean> getLoginHistoryTable() {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_LoginBeans", Context.MODE_PRIVATE);
        String json = preferences.getString("json", "");
        Log.i(TAG, json);
        JsonUtils<LoginBean> jsonUtils = new JsonUtils<>();
        return jsonUtils.jsonToList(json, LoginBean.class);
    }

    /**
     * Removes the first entry equal to bean and rewrites the history; an unreadable history leaves
     * storage unchanged.
     */
    public static void deleteLoginBean(LoginBean bean) {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_LoginBeans", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        List<LoginBean> loginBeans = getLoginHistoryTable();
        if (loginBeans == null) {
            return;
        }
        loginBeans.remove(bean);
        JsonUtils<LoginBean> jsonUtils = new JsonUtils<>();
        String json = jsonUtils.listToJson(loginBeans);
        edit.putString("json", json);
        edit.apply();
    }

    /**
     * 保存 登录时候 从后台获取的用户对象
     *
     * @param userBean
     */
    public static void saveUser(UserBean userBean) {
        JsonUtils<UserBean> jsonUtils = new JsonUtils<>();
        String json = jsonUtils.parse(userBean);
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_ResponseUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("user", json);
        edit.apply();
    }

    /**
     * 取出 登录时候 从后台获取的用户对象
     *
     * @return
     */
    public static UserBean getUserFromShared() {
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_ResponseUser", Context.MODE_PRIVATE);
        // A missing entry passes null to parse, for which Gson returns null, so callers must
        // handle a null UserBean.
        String json = preferences.getString("user", null);
        LogWriter.d(TAG, "存储的用户数据 response: " + json);
        JsonUtils<UserBean> jsonUtils = new JsonUtils<>();
        return jsonUtils.parse(json, UserBean.class);
    }

    /**
     * 清理保存的用户数据
     */
    public static void deleteUser() {
        //清理全局缓存
        BaseApplication.getInstance().setUserBean(null);

        //清理本地存储
        SharedPreferences preferences = BaseApplication.getContext().getSharedPreferences("CloudClass_ResponseUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // Both the in-memory copy and the stored JSON are cleared, so getUserFromShared then
        // returns null.
        edit.remove("user");
        edit.apply();
    }


    /**
     * 存储tbs 初始化状态
     *
     * @param state
     */
    public static void saveTbsInitInfo(Context context, boolean state) {
        SharedPreferences preferences = context.getSharedPreferences("CloudClass_x5tbs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("x5tbs", state);
        edit.apply();
    }

    /**
     * get tbs init state
     *
     * @param context
     * @return
     */
    public static boolean isTbsInitSuccess(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CloudClass_x5tbs", Context.MODE_PRIVATE);
        // Returns false until saveTbsInitInfo has stored a value.
        return preferences.getBoolean("x5tbs", false);
    }


}
