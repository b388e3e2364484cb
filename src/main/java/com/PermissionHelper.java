package com;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Asks for the permissions that are not granted yet and tells the callback the outcome. When all
 * are granted already the callback is told at once; otherwise the activity's permission result,
 * handed on by BaseActivity, decides.
 */
public class PermissionHelper {
    public static final int REQUEST_CODE = 6739;
    public static PermissionCallback pendingCallback;

    /**
     * rationale and options are part of the call's form; no caller gives them.
     */
    public static void check(Context context, String[] permissions, String rationale, Object options, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionGranted();
            return;
        }
        pendingCallback = callback;
        ((Activity) context).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pendingCallback = null;
        ArrayList<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // an interrupted or cancelled request reports empty arrays: nothing was granted
        if (denied.isEmpty() && grantResults.length > 0) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied(context, denied);
        }
    }
}
