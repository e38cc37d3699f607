/*
 * Callback contract with one no-argument method that signals a failed login.
 */
package com.cyvivo.msyk.login.listener;

public interface LoginFailedListener {
    void loginFailed();
}
