// Stand-in for the RxPermissions library (not the real one): the answer to a permission request.
// For a combined request, name lists the permissions, granted is true when all are granted, and
// shouldShowRequestPermissionRationale when a denied one may still be asked for again.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
