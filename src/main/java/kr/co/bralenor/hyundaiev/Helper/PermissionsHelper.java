/*
 * Wraps TedPermission's builder so a caller can request any set of Android runtime permissions in
 * one call, with the outcome reported through the given listener.
 */
package kr.co.bralenor.hyundaiev.Helper;

import android.content.Context;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

public class PermissionsHelper {

    /**
     * check() has to come last in the chain, because it starts the request using the listener,
     * message and permissions set before it.
     */
    public static void checkPermissions(Context context, PermissionListener permissionListener, String deniedMessage, String... permissions) {
        TedPermission.with(context)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(deniedMessage)
                .setPermissions(permissions)
                .check();
    }
}
