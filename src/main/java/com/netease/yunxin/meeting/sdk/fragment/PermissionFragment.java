/*
 * Asks for camera, microphone, storage and phone-state permissions once the host activity is
 * created, and turns the answer into one of two callbacks. On API 23 and later the request goes
 * through requestPermissions and the answer comes back in onRequestPermissionsResult. Below API 23
 * there are no runtime permissions, so onPermissionGranted is called at once. onPermissionGranted
 * fires only when no permission in the answer was denied; otherwise onPermissionDenied receives
 * the names of the denied ones.
 */
package com.netease.yunxin.meeting.sdk.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.netease.yunxin.meeting.sdk.usertrack.util.LogUtil;

import java.util.ArrayList;

public abstract class PermissionFragment extends BaseFragment {

    public static final String TAG = "PermissionActivity";

    /**
     * Ties the result callback to this request; results with any other request code fall through
     * the switch and are ignored.
     */
    public static final int REQUEST_PERMISSION_CODE = 1001;

    public static final String[] PERMISSION_LIST = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request runs on every onActivityCreated, so a recreated fragment asks again.
        requestPermission();
    }

    public abstract void onPermissionDenied(String[] deniedPermissions);

    public abstract void onPermissionGranted();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                final ArrayList<String> deniedPermissions = new ArrayList<>();

                // grantResults and permissions are parallel arrays. An empty result means the
                // request was interrupted, so it counts as neither granted nor denied.
                if (grantResults.length == 0) {
                    break;
                }
                // Example: results [GRANTED, DENIED] for [CAMERA, RECORD_AUDIO] collect only
                // RECORD_AUDIO, so onPermissionDenied receives a one-element array.
                for (int index = 0; index < grantResults.length; index++) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        deniedPermissions.add(permissions[index]);
                    }
                }
                if (deniedPermissions.isEmpty()) {
                    onPermissionGranted();
                } else {
                    onPermissionDenied(deniedPermissions.toArray(new String[]{}));
                }

                break;
        }
    }

    public void requestPermission() {
        LogUtil.i(TAG, "requestPermission : " + this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSION_LIST, REQUEST_PERMISSION_CODE);
        } else {
            onPermissionGranted();
        }
    }
}
