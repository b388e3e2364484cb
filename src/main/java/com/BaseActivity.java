package com;

import android.app.Activity;

/**
 * Base of every screen: hands permission results on to PermissionHelper.
 */
public class BaseActivity extends Activity {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result goes to PermissionHelper, whatever the request code, after the platform's
        // own handling.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
