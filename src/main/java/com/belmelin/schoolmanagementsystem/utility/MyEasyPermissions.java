/*
 * Requests Android runtime permissions through EasyPermissions on behalf of a wrapped activity and
 * reports the outcome as toasts. A request is made only when some permission in the array is
 * missing, and always under request code 100.
 */
package com.belmelin.schoolmanagementsystem.utility;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MyEasyPermissions extends Activity
        implements EasyPermissions.PermissionCallbacks {

    private static int requestCode = 100;
    private Activity activity = null;

    public MyEasyPermissions(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] perms) {

        if (!EasyPermissions.hasPermissions(activity, perms)) {
            EasyPermissions.requestPermissions(activity
                    , "Please GRANT following Permissions"
                    , requestCode
                    , perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        AppUtils.showToast(activity.getApplicationContext(), "Permissions Granted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        AppUtils.showToast(activity.getApplicationContext(), "Some Permissions Denied");
    }

    /**
     * Hands the system result to EasyPermissions with this object as the callback target, which is
     * how onPermissionsGranted and onPermissionsDenied get invoked; neither callback checks the
     * request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
