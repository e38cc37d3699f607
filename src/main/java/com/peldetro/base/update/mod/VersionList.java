/*
 * Read-only holder of the entry list, which is null when it was not filled.
 */
package com.peldetro.base.update.mod;

import java.util.List;

/**
 * Reply of getRecommendationV2.
 */
public class VersionList {
    private List<VersionApp> apk_list;

    public List<VersionApp> getApk_list() {
        return apk_list;
    }
}
