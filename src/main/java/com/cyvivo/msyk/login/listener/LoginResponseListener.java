/*
 * Callbacks that report a login's outcome: success with user data, a failure message, cancel or
 * replace.
 */
package com.cyvivo.msyk.login.listener;

import com.peldetro.base.mod.UserBean;

public interface LoginResponseListener {
    void onLoginSuccess(UserBean bean);

    void onLoginFailed(String message);

    void onLoginCancel();

    void onLoginReplace();
}
