// Stand-in for TedPermission 2.x's PermissionListener (no registry serves TedPermission 2.x).
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
