package com.peldetro.base.update.mod;

/**
 * One app entry of the version list returned by getRecommendationV2.
 */
public class VersionApp {
    private String apk_package_name;
    // 版本号, e.g. "1.2.0"; a "_f" in it forces the update
    private String apk_verson;
    private String apk_name;
    private String down_path;
    // "$" or null means no MD5 to check (MD5Utils.isMd5eEquals)
    private String md5_val;

    public String getApk_package_name() {
        return apk_package_name;
    }

    public String getApk_verson() {
        return apk_verson;
    }

    public String getApk_name() {
        return apk_name;
    }

    public String getDown_path() {
        return down_path;
    }

    public String getMd5_val() {
        return md5_val;
    }
}
