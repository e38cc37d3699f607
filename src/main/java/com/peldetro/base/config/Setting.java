/*
 * Project-wide constants: a log switch, the server base address, a file path for cached login data
 * and a system type value.
 */
package com.peldetro.base.config;

/**
 * 项目间的全局配置
 *
 */

public class Setting {
    public final static boolean WRITE_LOG = true; // 是否打印日志
    public final static String SERVER_ADDRESS = "http://www.server.example";// 服务器地址
    public final static String PARTNER_FILE_PATH = "/data/data/cloudclass/discount"; // 登录信息缓存
    public final static int SYS_TYPE = 56;
}
