package com.lordavia.avatarmaker.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Each check returns true when every permission it needs is granted. Otherwise it asks through
 * the fragment, so the answer reaches the fragment's onRequestPermissionsResult with the check's
 * request code, and returns false.
 */
public class PermissionUtils2 {

    /**
     * Saving a picture into the app folder on external storage; request code 3.
     */
    public static boolean checkPermission(Fragment fragment) {
        return check(fragment, 3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkGalleryPermission(Fragment fragment) {
        // Request code 2, for reading a picture from the gallery.
        return check(fragment, 2, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkCameraPermission(Fragment fragment) {
        // Code 1 is shared with both storage checks below, so onRequestPermissionsResult has to
        // tell them apart by the permissions it gets.
        return check(fragment, 1, Manifest.permission.CAMERA);
    }

    public static boolean checkStoragePermission(Fragment fragment) {
        return checkStoragePermission(fragment, 1);
    }

    public static boolean checkStoragePermission(Fragment fragment, int requestCode) {
        return check(fragment, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkWriteStoragePermission(Fragment fragment) {
        return check(fragment, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean check(Fragment fragment, int requestCode, String... permissions) {
        for (String permission : permissions) {
            // Stops at the first missing permission but requests the whole set again, including
            // any already granted.
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
