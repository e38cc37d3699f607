package com.cyvivo.icometer.mod;

import com.peldetro.base.mod.UserBean;

/**
 * 互动消息的url地址，末尾拼接消息序号
 */
public class Interactive {

    private static final String SUB_PATH = "/icomet/sub";//订阅互动消息

    private String url;

    /**
     * Built once from the current host and person id, e.g.
     * http://www.platform.example/icomet/sub?cname=42&seq= ; the caller appends the sequence.
     */
    public Interactive(UserBean userBean) {
        url = new StringBuffer()
                .append(userBean.getHost())
                .append(SUB_PATH)
                .append("?cname=").append(userBean.getPerson_id())
                .append("&seq=")
                .toString();
    }

    public String getUrl() {
        return url;
    }
}
