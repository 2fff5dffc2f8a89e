/*
 * Camera helpers that find a back-facing camera id and match the preview's rotation to the
 * screen's.
 */
package com.obvizo.v2.core.common.utils;

import android.app.Activity;
import android.hardware.Camera;

// For the camera that Camera.open() gives: the first back-facing one
public class CameraUtils {

    /**
     * Scans ids in order and returns the first back-facing one; with none, pDefaultId.
     */
    public static int getCameraId(Camera pCamera, int pDefaultId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        return pDefaultId;
    }

    public static void setCameraDisplayOrientation(Activity pActivity, int pCameraId, Camera pCamera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(pCameraId, info);
        // getRotation gives 0 to 3, so degrees is 0, 90, 180 or 270.
        int degrees = pActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        // Adding 360 keeps the value non-negative before the modulo: a sensor at 90 on a screen at
        // rotation 0 gives 90, at rotation 3 (270) gives (90 - 270 + 360) % 360 = 180.
        pCamera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
    }
}
