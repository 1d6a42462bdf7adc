/*
 * Below Android M permissions are granted at install, so the check passes at once; otherwise every
 * listed permission must be granted. Requests use the fixed code 100, which
 * onRequestPermissionsResult receives.
 */
package com.yl.shuazhanggui.mytools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行时权限：检查是否都已授予，申请（结果回到 Activity.onRequestPermissionsResult）
 */
public class PermissionTool {

    private static final int REQUEST_CODE = 100;

    public static boolean checkPermission(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, String... permissions) {
        activity.requestPermissions(permissions, REQUEST_CODE);
    }
}
