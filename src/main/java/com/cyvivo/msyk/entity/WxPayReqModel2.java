/*
 * Read-only reply that nests the payment parameters in MessageBean; callers check success and
 * compare req_flag before reading message.
 */
package com.cyvivo.msyk.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单的返回：成功标识、请求标识与调起支付的参数
 */
public class WxPayReqModel2 {

    private boolean success;
    private String req_flag; // 请求标识，需与请求时的一致
    /**
     * Null when the reply carries no message object, so callers must check it before reading the
     * nested fields.
     */
    private MessageBean message;

    public boolean isSuccess() {
        return success;
    }

    public String getReq_flag() {
        return req_flag;
    }

    public MessageBean getMessage() {
        return message;
    }

    /**
     * PayReq 所需参数
     */
    public static class MessageBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        private String noncestr;
        /**
         * Held as a String, as are all fields here, so each value is passed on exactly as
         * received.
         */
        private String timestamp;
        /**
         * The JSON key "package" is a Java keyword and cannot name a field, so the annotation maps
         * it onto packageX.
         */
        @SerializedName("package")
        private String packageX;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }
    }
}
