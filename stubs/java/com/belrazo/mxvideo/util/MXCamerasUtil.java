/*
 * Stand-in for the meet video library (com.belrazo.mxvideo), which can't be had. It only asks the device which
 * cameras it has; it captures and sends no video.
 */
package com.belrazo.mxvideo.util;

import android.hardware.Camera;

/** Finds the device's cameras for meet video. */
public class MXCamerasUtil {

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /** The id of the first front camera, or -1 when there is none. */
    public static int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** The id of the first back camera, or -1 when there is none. */
    public static int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
