package com.lordavia.avatarmaker.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes the camera capture intent and keeps the path of the picture it will write. The path lives
 * in SharedPreferences, so it outlives the fragment that asked even if the process dies while the
 * camera app is open; saveState and restoreState carry it in the saved state as well.
 */
public class CameraStateHelper {
    private static final String AUTHORITY = "com.lordavia.avatarmaker.fileprovider";
    private static final String PREFS_NAME = "camera_state";
    private static final String KEY_PICTURE_PATH = "camera_picture_path";

    private Context context;
    private SharedPreferences prefs;

    public CameraStateHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates a new empty jpg in the app's external pictures folder, remembers its path and returns
     * an intent that asks the camera app to write the picture there.
     */
    public Intent createCameraIntent() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a random part to the name, so two captures in the same second get
        // different files.
        File pictureFile = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", directory);
        // Stored before the intent is returned, so the path survives if the process dies during
        // the capture.
        setCameraPicturePath(pictureFile.getAbsolutePath());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Shared as a content URI through the FileProvider; AUTHORITY has to match the authority
        // the provider is declared with.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, AUTHORITY, pictureFile));
        return intent;
    }

    /**
     * Path of the picture the last camera intent asked for, or null before any.
     */
    public String getCameraPicturePath() {
        return prefs.getString(KEY_PICTURE_PATH, null);
    }

    public void saveState(Bundle outState) {
        // A null path is saved as null, and restoreState then ignores it.
        outState.putString(KEY_PICTURE_PATH, getCameraPicturePath());
    }

    /**
     * A null bundle, or one without a path, leaves the stored path as it is.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PICTURE_PATH) != null) {
            setCameraPicturePath(savedInstanceState.getString(KEY_PICTURE_PATH));
        }
    }

    private void setCameraPicturePath(String path) {
        // commit writes synchronously, so the path is on disk before the camera app starts.
        prefs.edit().putString(KEY_PICTURE_PATH, path).commit();
    }
}
