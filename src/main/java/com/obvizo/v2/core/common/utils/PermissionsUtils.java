/*
 * Checks the camera permission through the application context and asks for it from a fragment.
 */
package com.obvizo.v2.core.common.utils;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;

import com.obvizo.dedsecapp.App;

public class PermissionsUtils {

    public static boolean isCameraPermissionGranted() {
        return App.get().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermissionFromFragment(Fragment pFragment) {
        // Request code 0; the answer arrives in the fragment's onRequestPermissionsResult with
        // that code.
        pFragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
    }
}
