/*
 * Hides which camera API the device supports behind one interface. The constructor picks
 * CameraApiModern on Gingerbread and later, otherwise CameraApiLegacy, and each public method
 * forwards to that choice. getDisplayOrientation combines the screen rotation with the chosen
 * camera's sensor orientation to give the preview angle.
 */
package com.lordavia.avatarmaker.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

/**
 * 兼容摄像头的帮助类
 */

public class CameraHelper {

    private final CameraApi api;

    public CameraHelper(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            api = new CameraApiModern();
        }else {
            api = new CameraApiLegacy(context);
        }
    }

    public interface CameraApi {
        int getNumberOfCameras();
        Camera openCamera(int id);
        void getCameraInfo(int id, CameraInfo info);
        boolean hasCamera(int facing);
    }

    /**
     * Filled in by getCameraInfo. facing uses the Camera.CameraInfo facing constants, and
     * orientation is in degrees.
     */
    public static class CameraInfo {
        public int orientation;
        public int facing;
    }

    public int getNumberOfCameras(){
        return api.getNumberOfCameras();
    }

    public Camera openCamera(int cameraId){
        return api.openCamera(cameraId);
    }

    public boolean hasFrontCamera() {
        return api.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return api.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void getCameraInfo(int cameraId, CameraInfo cameraInfo){
        api.getCameraInfo(cameraId,cameraInfo);
    }

    public int getDisplayOrientation(Activity activity,int cameraId){
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        // ROTATION_0 and any unlisted value leave degrees at 0.
        switch (rotation){
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        CameraInfo info = new CameraInfo();
        getCameraInfo(cameraId,info);
        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
            // Front camera example: sensor 270 with the screen at 90 gives (270 + 90) % 360 = 0.
            return (info.orientation  + degrees) % 360;
        }else{
            // Adding 360 keeps the result non-negative, because Java's % keeps the sign. For
            // example, back sensor 90 with the screen at 270 gives (90 - 270 + 360) % 360 = 180.
            return (info.orientation  - degrees + 360) % 360;
        }
    }

}
