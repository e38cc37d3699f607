/*
 * Holds the settings for sending reports by mail, such as receiver, sender, password, SMTP host
 * and port. Each one is stored as given through its own setter, with no checks, and the port is
 * kept as text.
 */
package com.peldetro.logreport.upload.email;

import android.content.Context;

/**
 * 邮件上传配置. Holds the mail settings only; nothing sends mail yet.
 */
public class EmailReporter {
    private Context mContext;
    private String mReceiver, mSender, mSendPassword, mSMTPHost, mPort;

    public EmailReporter(Context context) {
        mContext = context;
    }

    public void setReceiver(String receiver) {
        mReceiver = receiver;
    }

    public void setSender(String sender) {
        mSender = sender;
    }

    public void setSendPassword(String sendPassword) {
        mSendPassword = sendPassword;
    }

    public void setSMTPHost(String SMTPHost) {
        mSMTPHost = SMTPHost;
    }

    public void setPort(String port) {
        mPort = port;
    }
}
