/*
 * Plain data holder for a WeChat pay request, with a cp_id string, person and identity ids and a
 * request flag, each exposed through a getter and setter. The int ids stay 0 until they are set.
 */
package com.cyvivo.msyk.entity;

public class WxPayInfoModel {
    private String cp_id;       //明确哪个搜云课
    private int person_id;      //用户person_id
    private int identity_id;
    private String req_flag; // 请求标识

    public String getCp_id() {
        return cp_id;
    }

    public void setCp_id(String cp_id) {
        this.cp_id = cp_id;
    }

    public int getPerson_id() {
        return person_id;
    }

    public void setPerson_id(int person_id) {
        this.person_id = person_id;
    }

    public int getIdentity_id() {
        return identity_id;
    }

    public void setIdentity_id(int identity_id) {
        this.identity_id = identity_id;
    }

    public String getReq_flag() {
        return req_flag;
    }

    public void setReq_flag(String req_flag) {
        this.req_flag = req_flag;
    }
}
