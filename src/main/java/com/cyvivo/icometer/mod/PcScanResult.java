/*
 * Describes a scanned login code: an inner and an outer network path plus a GUID. It has checks
 * for whether the result is usable and which address it points to, and it builds the login URL
 * from the GUID.
 */
package com.cyvivo.icometer.mod;

import com.peldetro.logreport.save.imp.LogWriter;

/**
 * 二维码扫描结果url
 */
public class PcScanResult {

    private static final String ICOMET_PCSCAN = "/peldetro_yy/new_base/qrCodeLogin?cname=";

    private String InnetPath;//内网地址
    private String OutnetPath;//外网地址
    private String GUID;

    public PcScanResult() {

    }

    public String getInnetPath() {
        return InnetPath;
    }

    public void setInnetPath(String innetPath) {
        InnetPath = innetPath;
    }

    public String getOutnetPath() {
        return OutnetPath;
    }

    public void setOutnetPath(String outnetPath) {
        OutnetPath = outnetPath;
    }

    public String getGUID() {
        return GUID;
    }

    public void setGUID(String GUID) {
        this.GUID = GUID;
    }

    /**
     * 外网地址或内网地址中是否包含给定的地址
     *
     * @param ip Icomet Pcscan address.
     * @return true if one of the paths contains the address.
     */
    public boolean isRightAddress(String ip) {
        // The outer path is checked first, and the inner path only when the outer one did not
        // match. Matching is a substring test, so ip abc matches the path x/abc/y.
        boolean isRight = false;
        if (OutnetPath != null) {
            LogWriter.d("IComet", "OutnetPath isRightAddress");
            isRight = OutnetPath.contains(ip);
        }
        if (InnetPath != null && !isRight) {
            LogWriter.d("IComet", "InnetPath isRightAddress");
            isRight = InnetPath.contains(ip);
        }
        return isRight;
    }

    /**
     * 通过host 和扫描url拼接登录url
     *
     * @param host    服务器地址
     * @param content 登录内容
     * @return 登录url
     */
    public String getIcometPcscan(String host, String content) {
        // Example: host h, GUID g1 and content abc give
        // h/peldetro_yy/new_base/qrCodeLogin?cname=g1&content=abc.
        StringBuffer buffer = new StringBuffer();
        buffer.append(host)
                .append(ICOMET_PCSCAN)
                .append(GUID)
                .append("&content=")
                .append(content);
        return buffer.toString();
    }


    public boolean isCanUse() {
        // Any non-null path counts, even an empty one; the GUID is not consulted.
        if (InnetPath != null)
            return true;
        if (OutnetPath != null)
            return true;
        return false;
    }
}
