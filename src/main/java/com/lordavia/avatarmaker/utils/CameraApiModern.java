/*
 * Implements CameraApi with the multi-camera Camera calls available from Gingerbread. The camera
 * count, opening by id, facing and sensor orientation come straight from the framework, and
 * hasCamera scans the ids for a matching facing.
 */
package com.lordavia.avatarmaker.utils;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraApiModern implements CameraHelper.CameraApi {
    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    @Override
    public boolean hasCamera(int facing) {
        return findCameraByFacing(facing) != -1;
    }

    @Override
    public void getCameraInfo(int id, CameraHelper.CameraInfo cameraInfo) {
        // The framework's info is copied field by field into the helper's own CameraInfo.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /**
     * Returns the first id whose facing matches, so with two cameras of the same facing the lower
     * id wins; -1 means there is none.
     */
    private int findCameraByFacing(int facingRequested) {
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < cameraCount; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facingRequested) {
                return id;
            }
        }
        return -1;
    }
}
