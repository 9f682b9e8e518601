/*
 * Reads the installed app's versionName from the package manager, falling back to an empty string
 * when the app's own package is not found.
 */
package kr.co.bralenor.hyundaiev.Helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApplicationVersion {

    // 매니페스트의 versionName 을 반환합니다.
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
