// Stand-in for the NoHttp library (not the real one): the cookie store of NoHttp's requests. Cookies
// the servers set are kept in memory (java.net.CookieManager, all cookies accepted) for as long as
// the process lives, and sent back with the later requests, while the store is enabled.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class DBCookieStore {
    private final CookieManager mManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    private volatile boolean mEnable = true;

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    /**
     * The cookie handler the requests use, or null while the store is disabled.
     */
    public CookieHandler getHandler() {
        return mEnable ? mManager : null;
    }
}
