/*
 * Checks one runtime permission through the support library. If it is missing, it asks for it
 * under the caller's request code, and the answer arrives later in the activity's
 * onRequestPermissionsResult.
 */
package com.pribelio.doctor.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限
 */
public class PermissionUtils {

    /**
     * 已有权限返回 true；没有时发起申请（结果回到 onRequestPermissionsResult）并返回 false
     */
    public static boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A false return means the request is pending, not denied. The caller has to redo the work
        // when the result comes back.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
