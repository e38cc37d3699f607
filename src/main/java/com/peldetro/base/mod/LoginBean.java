package com.peldetro.base.mod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Login form and history entry (stored as JSON by SharedUtils). Two beans are equal when their
 * user is equal, so the history keeps one entry per account.
 */
public class LoginBean {
    private String user, pwd;
    private String serverAddress;
    private int sys_type;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getSys_type() {
        return sys_type;
    }

    public void setSys_type(int sys_type) {
        this.sys_type = sys_type;
    }

    /**
     * user and pwd are URL encoded; an unset one is sent as an empty value.
     */
    public String getLoginUrl() {
        return serverAddress + "/peldetro_yy/login/doLogin?user=" + encode(user) + "&pwd=" + encode(pwd) + "&sys_type=" + sys_type;
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LoginBean)) return false;
        String other = ((LoginBean) o).user;
        return user == null ? other == null : user.equals(other);
    }

    @Override
    public int hashCode() {
        return user == null ? 0 : user.hashCode();
    }
}
