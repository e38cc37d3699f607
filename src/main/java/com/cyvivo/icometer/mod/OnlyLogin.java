/*
 * Builds, once per user, the two request URLs used to enforce a single active login. One records
 * this device's MAC for the person, and the other reads back the MAC the server currently holds.
 */
package com.cyvivo.icometer.mod;

import com.peldetro.base.app.BaseApplication;
import com.peldetro.base.mod.UserBean;
import com.peldetro.base.utils.AppUtils;

/**
 * 一个账号只能登录一次的url地址
 */

public class OnlyLogin {

    private static final String READ_PATH = "/peldetro_yy/new_base/redisReturnMac";//读取本设备登录MAC地址
    private static final String WRITE_PATH = "/peldetro_yy/new_base/redisCheckLogin";//写入登录的MAC地址

    private String readUrl, writeUrl;

    /**
     * Host, person id and device MAC are read once here, with the fixed client type 004. Values
     * are appended as they are, without URL encoding, and the setters can replace either URL
     * afterwards.
     */
    public OnlyLogin(UserBean userBean) {
        readUrl = new StringBuffer()
                .append(userBean.getHost())
                .append(READ_PATH)
                .append("?person_id=").append(userBean.getPerson_id())
                .append("&client_type=004")
                .append("&mac=").append(AppUtils.getMac(BaseApplication.getContext()))
                .toString();
        writeUrl = new StringBuffer()
                .append(userBean.getHost())
                .append(WRITE_PATH)
                .append("?person_id=").append(userBean.getPerson_id())
                .append("&mac=").append(AppUtils.getMac(BaseApplication.getContext()))
                .append("&client_type=004")
                .toString();
    }


    public String getReadUrl() {
        return readUrl;
    }

    public void setReadUrl(String readUrl) {
        this.readUrl = readUrl;
    }

    public String getWriteUrl() {
        return writeUrl;
    }

    public void setWriteUrl(String writeUrl) {
        this.writeUrl = writeUrl;
    }
}
