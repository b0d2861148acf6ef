/*
 * Helpers for the app's files on external storage. They find or create the app's folders, name new
 * images by timestamp, work out a bounded display size for an image file, write a bitmap as JPEG,
 * and add or remove an image in the system media database. Both directory getters check
 * isExternalStorageMounted first. They return null when storage is unavailable or the folder
 * cannot be created, so callers must handle null.
 */
package com.lordavia.avatarmaker.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用文件
 */

public class AppFileUtils {
    /**
     * Shared folder named AvatarMaker at the root of external storage. exists() is checked first
     * because mkdirs() returns false for a folder that is already there.
     */
    public static File getAppDirectory() {
        if (!isExternalStorageMounted()) {
            return null;
        }

        File directory = new File(Environment.getExternalStorageDirectory(), "AvatarMaker");

        if (directory.exists() || directory.mkdirs()) {
            return directory;
        }

        return null;
    }

    /**
     * Same pattern as getAppDirectory, but the face folder sits under the app-specific external
     * files directory instead of the shared root.
     */
    public static File getFaceDirectory(Context context) {
        if (!isExternalStorageMounted()) {
            return null;
        }

        File directory = new File(context.getExternalFilesDir(null), "/face");
        if (directory.exists() || directory.mkdirs()) {
            return directory;
        }

        return null;
    }

    /**
     * Names have one-second resolution, so two calls in the same second with the same extension
     * return the same name. Locale.US keeps the digits ASCII whatever the device language is.
     */
    public static String generateFileName(String extension) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String date = format.format(new Date());

        return date + "." + extension;
    }

    public static int[] getScaledSize(Context context, String filePath, int maxWidth, int maxHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the header is read: with inJustDecodeBounds set, the decode returns no bitmap and
        // fills outWidth and outHeight.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath,opts);
        int scaleWidth =0,scaleHeight = 0;
        int originWidth = opts.outWidth;
        int originHeight = opts.outHeight;

        // The float cast keeps the ratio fractional. For example, 4000x3000 gives about 1.33 and
        // takes the landscape branch.
        float ratio = (float) originWidth * 1 / originHeight;
        if(ratio > 1 ){
            //宽大于高，把宽缩放到最大
            if(originWidth > maxWidth){
                scaleWidth = maxWidth;
                // Height keeps the aspect ratio. For 4000x3000 with maxWidth 1080, 1080 / 4000 *
                // 3000 = 810, giving 1080x810. The int cast truncates, and maxHeight is not
                // checked in this branch.
                scaleHeight = (int) ((float) scaleWidth * 1 / originWidth * originHeight);
            }else{
                scaleWidth = originWidth;
                scaleHeight = originHeight;
            }
        }else if(ratio < 1){
            //宽小于高，把高缩到最大
            if(originHeight > maxHeight){
                scaleHeight = maxHeight;
                // Example: 1000x2500 with maxHeight 1920 gives 1920 / 2500 * 1000 = 768, so the
                // result is 768x1920.
                scaleWidth = (int) ((float) scaleHeight * 1 / originHeight * originWidth);
            }else{
                scaleWidth = originWidth;
                scaleHeight = originHeight;
            }
        }else {
            // Square images are bounded by maxWidth alone, and both sides are set to it; maxHeight
            // plays no part here.
            if(originWidth > maxWidth){
                scaleWidth = maxWidth;
                scaleHeight = maxWidth;
            }else {
                scaleWidth = originWidth;
                scaleHeight = originHeight;
            }
        }
        return new int[]{scaleWidth, scaleHeight};
    }

    /**
     * True only for MEDIA_MOUNTED, so storage mounted read-only counts as unavailable.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Any existing file is removed first, then the bitmap is written as JPEG at quality 100. An
     * IOException is only printed, so the caller gets no signal of whether the file was written.
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 插入系统图库
     */
    public static void scanMediaFile(Context context, String fileName) {
        File file_name = new File(fileName);
        // The file URI is built before the insert, so the scan broadcast below still has it if the
        // insert fails.
        Uri uri = Uri.fromFile(file_name);
        try {
            // Registers the image with the media provider, using the file's name as title and no
            // description. A missing file is logged and the scan broadcast is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file_name.getAbsolutePath(), file_name.getName(), null);
        } catch (FileNotFoundException e) {
            Log.e("FileUtils", "========FileNotFoundException");
            e.printStackTrace();
        }
        //通知媒体数据库去扫描该文件链接
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public static void deleteMediaFile(Context context, String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            // Removes media rows whose _data column exactly equals the given path, so the path
            // must match the stored one. A null or empty name skips the call.
            resolver.delete(uri, "_data=?", new String[]{fileName});
        }
    }
}
