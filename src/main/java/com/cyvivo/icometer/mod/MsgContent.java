/*
 * Read-only pair of an int sequence number and a text body, with no setters.
 */
package com.cyvivo.icometer.mod;

/**
 * 一条互动消息：序号与内容（Gson解析）
 */
public class MsgContent {

    private int seq;//消息序号
    private String content;//消息内容

    public int getSeq() {
        return seq;
    }

    public String getContent() {
        return content;
    }
}
