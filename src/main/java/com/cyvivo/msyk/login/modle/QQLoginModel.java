/*
 * Holds only a success flag with no setter; it stays false unless filled by reflection.
 */
package com.cyvivo.msyk.login.modle;

/**
 * DeleteUUid 的返回
 */
public class QQLoginModel {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
