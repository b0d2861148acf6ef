package com.lordavia.avatarmaker.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

/**
 * Single-camera fallback: at most one camera, always treated as back-facing.
 */
public class CameraApiLegacy implements CameraHelper.CameraApi{
    private final Context context;

    public CameraApiLegacy(Context context){
        this.context = context;
    }

    @Override
    public int getNumberOfCameras() {
        // Reports 1 or 0 depending only on the camera system feature.
        return hasCameraFeature()?1:0;
    }

    @Override
    public Camera openCamera(int id) {
        // id is ignored in this api. The framework will always return the main camera
        return Camera.open();
    }

    @Override
    public boolean hasCamera(int facing) {
        // The back camera is the only facing this API can report.
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return hasCameraFeature();
        } else {
            return false;
        }
    }

    @Override
    public void getCameraInfo(int id, CameraHelper.CameraInfo cameraInfo){
        // always reports a back-facing camera mounted at 90 degrees
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraInfo.orientation = 90;
    }

    private boolean hasCameraFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
