package com;

import android.content.Context;

import java.util.ArrayList;

/**
 * The answer to PermissionHelper.check: all granted, or the list of refused permissions.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied(Context context, ArrayList<String> deniedPermissions);
}
