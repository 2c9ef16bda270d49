// Stand-in for the chat SDK com.qualerex.sdk.chat (see StreamChat): asks for the camera
// permission; the answer goes to MessageInputView.permissionResult.
package com.qualerex.sdk.chat.utils;

import android.Manifest;
import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class PermissionChecker {
    public static final int REQUEST_CODE = 7502;

    /** Asks through the fragment when one is given, else through the activity. */
    public static void permissionCheck(Activity activity, Fragment fragment) {
        String[] permissions = {Manifest.permission.CAMERA};
        if (fragment != null) {
            fragment.requestPermissions(permissions, REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
    }
}
