/*
 * Holds a user name and password and turns them into a string that can go into a query: JSON
 * first, then Base64, then URL encoding.
 */
package com.cyvivo.icometer.mod;

import android.util.Base64;

import com.peldetro.base.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 登录的json参数
 */

public class LoginContent {

    private String user, pwd;

    public LoginContent() {
    }

    public LoginContent setUser(String user) {
        this.user = user;
        return this;
    }

    public LoginContent setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }

    /**
     * Base64.DEFAULT can add line breaks and produces +, / and = characters, which URL encoding
     * then escapes; if UTF-8 were unsupported, the Base64 text would be returned unescaped.
     */
    public String getJson() {
        String json = new JsonUtils().parse(this);
        json = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        try {
            json = URLEncoder.encode(json,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }
}
